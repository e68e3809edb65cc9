<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/dspTaglib" prefix="dsp" %>
<dsp:page><p>part for <dsp:valueof param="who">nobody</dsp:valueof></p></dsp:page>
