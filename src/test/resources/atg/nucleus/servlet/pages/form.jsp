<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/dspTaglib" prefix="dsp" %>
<dsp:page>
<dsp:importbean bean="/test/SampleFormHandler"/>
<html><head><title>DSP form</title></head><body>
<p>name=<dsp:valueof bean="SampleFormHandler.name"/> age=<dsp:valueof bean="SampleFormHandler.age"/></p>
<dsp:form action="form.jsp" method="post" formid="sample">
  <dsp:input type="hidden" bean="SampleFormHandler.successURL" value="done.jsp"/>
  <dsp:input type="hidden" bean="SampleFormHandler.failureURL" value="form.jsp"/>
  <dsp:input type="text" bean="SampleFormHandler.name"/>
  <dsp:input type="text" bean="SampleFormHandler.age"/>
  <dsp:input type="submit" bean="SampleFormHandler.save" value="Save"/>
</dsp:form>
</body></html>
</dsp:page>
