<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/dspTaglib" prefix="dsp" %>
<dsp:page>
<dsp:beginTransaction var="begun"/>
<html><body><p>saved <dsp:valueof bean="/test/SampleFormHandler.name"/> <dsp:valueof bean="/test/SampleFormHandler.age"/></p>
<dsp:commitTransaction var="committed"/>
<p>transaction ${begun.success} ${committed.success}</p></body></html>
</dsp:page>
