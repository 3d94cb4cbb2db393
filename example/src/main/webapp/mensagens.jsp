<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<p><bean:write name="MENSAGEM" ignore="true"/></p>
<p style="color:red"><bean:write name="APPLICATION_EXCEPTION" property="message" ignore="true"/>
	<bean:write name="EXCEPTION" property="message" ignore="true"/></p>
<html:errors/>
<logic:present name="ALERT_MESSAGE"><script>alert('<bean:write name="ALERT_MESSAGE"/>');</script></logic:present>
