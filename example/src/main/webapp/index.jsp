<jsp:forward page="/pessoa.do?metodo=listar"/>
