<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/dspTaglib" prefix="dsp" %>
<dsp:page>
<html><body><p>saved <dsp:valueof bean="/test/SampleFormHandler.name"/> <dsp:valueof bean="/test/SampleFormHandler.age"/></p></body></html>
</dsp:page>
