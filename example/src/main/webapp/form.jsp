<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
<h1>Pessoa</h1>
<%@ include file="mensagens.jsp" %>
<html:form action="/pessoa" method="post">
	<input type="hidden" name="metodo" value="salvar">
	<html:hidden property="id"/>
	Nome <html:text property="nome"/>
	<html:submit value="Salvar"/>
</html:form>
<p><a href="pessoa.do?metodo=listar">Voltar</a></p>
</body>
</html>
