<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
<h1>Pessoas</h1>
<%@ include file="mensagens.jsp" %>
<html:form action="/pessoa" method="get">
	<input type="hidden" name="metodo" value="listar">
	Nome contém <html:text property="nome"/>
	ordem <select name="ordem"><option value="asc">A-Z</option><option value="desc" ${ordem == 'desc' ? 'selected' : ''}>Z-A</option></select>
	página <input name="pagina" size="3" value="${pagina}">
	<html:submit value="Listar"/>
</html:form>
<logic:present name="pessoas">
	<p>Página ${pagina}: ${qtd} pessoa(s) ao todo, 5 por página.</p>
	<table border="1">
		<logic:iterate id="pessoa" name="pessoas">
			<tr>
				<td><bean:write name="pessoa" property="id"/></td>
				<td><bean:write name="pessoa" property="nome"/></td>
				<td><a href="pessoa.do?metodo=editar&id=${pessoa.id}">editar</a>
					<a href="pessoa.do?metodo=excluir&id=${pessoa.id}">excluir</a></td>
			</tr>
		</logic:iterate>
	</table>
</logic:present>
<p><a href="pessoa.do?metodo=editar">Nova pessoa</a> | <a href="pessoa.do?metodo=listar">Listar</a> |
	<a href="pessoa.do?metodo=alertar">Alerta</a> | <a href="upload.jsp">Upload</a></p>
</body>
</html>
