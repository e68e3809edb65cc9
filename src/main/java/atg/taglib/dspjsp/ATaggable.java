/*
 * Lets a tag that collects parameters also host nested form elements; in ATagBase, doAddTag
 * creates one GET form tag on first use and forwards each element to it.
 */
package atg.taglib.dspjsp;

import atg.droplet.FormEventReceiver;
import atg.droplet.TagConverter;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

 public interface ATaggable extends ParamCollector {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ATaggable.java#2 $$Change: 651448 $";
	

  public FormEventReceiver doAddTag(
	  TagRender pTagRender, 
	  String pName,
	  String pPropertyPath,
	  String pType,
	  String pDefault,
	  int pPriority, 
	  String pSubmitValue,				
	  TagConverter pConverter,
	  Properties pConverterArgs)
	throws IOException, ServletException, JspException;
	
	/**
	 * ATagBase returns the name unchanged when no tag name encoder service is configured.
	 */
	public String encodeName(String pName) throws JspException;

	/**
	 * Adds a parameter that is never added as an encoded URL parameter.
	 */
	void addUnecodedParameter(String pName, Object pValue) throws JspException;
  
 }
