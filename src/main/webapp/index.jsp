<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/dspTaglib" prefix="dsp" %>
<dsp:page>
<dsp:importbean bean="/atg/dynamo/droplet/ForEach"/>
<dsp:importbean bean="/atg/dynamo/droplet/IsEmpty"/>
<html><head><title>DSP page</title></head><body>
<h1>Hello <dsp:valueof param="name">guest</dsp:valueof></h1>
<p>locale <dsp:valueof bean="/OriginatingRequest.requestLocale.locale"/></p>
<ul>
<dsp:droplet name="ForEach">
  <dsp:param name="array" value="<%= new String[] {\"red\", \"green\", \"blue\"} %>"/>
  <dsp:oparam name="outputStart"><li class="start">colors:</li></dsp:oparam>
  <dsp:oparam name="output"><li><dsp:valueof param="count"/>=<dsp:valueof param="element"/></li></dsp:oparam>
  <dsp:oparam name="empty"><li>no colors</li></dsp:oparam>
</dsp:droplet>
</ul>
<dsp:droplet name="IsEmpty">
  <dsp:param name="value" param="name"/>
  <dsp:oparam name="true"><p>nobody is named</p></dsp:oparam>
  <dsp:oparam name="false"><p>named <dsp:valueof param="name"/></p></dsp:oparam>
</dsp:droplet>
<dsp:droplet name="/atg/dynamo/droplet/Contains">
  <dsp:param name="collection" value="<%= java.util.Arrays.asList(\"red\", \"green\") %>"/>
  <dsp:param name="value" value="green"/>
  <dsp:oparam name="true"><p>green is listed</p></dsp:oparam>
  <dsp:oparam name="false"><p>green is not listed</p></dsp:oparam>
</dsp:droplet>
<dsp:droplet name="/atg/dynamo/droplet/GetFirstItem">
  <dsp:param name="array" value="<%= java.util.Arrays.asList(\"first\", \"second\") %>"/>
  <dsp:oparam name="output"><p>first item <dsp:valueof param="item"/></p></dsp:oparam>
</dsp:droplet>
<dsp:getvalueof var="who" param="name"/>
<dsp:include page="part.jsp"><dsp:param name="who" value="${who}"/></dsp:include>
<p><dsp:a href="index.jsp"><dsp:param name="name" value="dsp"/>again</dsp:a></p>
</body></html>
</dsp:page>
