<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://gov.pr.celepar.framework/taglib/upload" prefix="upload" %>
<html>
<head>
<script>
	// Parte da aplicação que a tag de progresso usa: $ e openAjax.
	function $(id) {
		return document.getElementById(id);
	}
	function openAjax(url, idDiv) {
		var xhr = new XMLHttpRequest();
		xhr.onload = function() {
			$(idDiv).innerHTML = xhr.responseText;
			var scripts = $(idDiv).getElementsByTagName('script');
			for (var i = 0; i < scripts.length; i++) {
				eval(scripts[i].text);
			}
		};
		xhr.open('GET', url, true);
		xhr.send();
	}
</script>
</head>
<body>
<h1>Upload</h1>
<%@ include file="mensagens.jsp" %>
<form id="formUpload" action="upload.do?metodo=upload" method="post" enctype="multipart/form-data">
	<input type="file" name="arquivo">
	<input type="submit" value="Enviar">
</form>
<upload:progressUpload idForm="formUpload"/>
<p><a href="pessoa.do?metodo=listar">Voltar</a></p>
</body>
</html>
