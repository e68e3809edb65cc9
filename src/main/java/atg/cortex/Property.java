/*
 * Gives reflective read and write access to one named JavaBean property of a bean class. The
 * PropertyDescriptor is found lazily from the BeanInfo that BeanUtils returns for the class. The
 * property type and the read and write methods are taken from that descriptor and cached on first
 * use. readPropertyValue and writePropertyValue invoke those methods and turn any introspection or
 * reflection failure into an SQLException naming the class and property.
 */
package atg.cortex;

import atg.core.util.BeanUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

public class Property {
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/Property.java#2 $$Change: 651448 $";
	Class mBeanClass;
	String mPropertyName;
	Method mPropertyReadMethod;
	Method mPropertyWriteMethod;
	PropertyDescriptor mDescriptor;
	Class mPropertyType;
	/**
	 * Shared empty argument array for invoking getters; since it has no elements, no call can
	 * change it.
	 */
	static Object[] sZeroArgument = new Object[0];
public Property(Class pBeanClass, String pPropertyName) {
	mBeanClass = pBeanClass;
	mPropertyName = pPropertyName;}
/**
 * Linear search by exact name. If no descriptor matches, the field stays null and the search runs
 * again on the next call.
 */
public PropertyDescriptor getPropertyDescriptor() throws IntrospectionException {
	synchronized(this) {
		if (mDescriptor == null) {
			BeanInfo bi = BeanUtils.getBeanInfo(getBeanClass());
			PropertyDescriptor[] pds = bi.getPropertyDescriptors();
			for (int i = 0; i < pds.length; ++i) {
				PropertyDescriptor pd = pds[i];
				if (pd.getName().equals(getPropertyName())) {
					mDescriptor = pd;
					break;}}}}
	return mDescriptor;}
public Class getPropertyType() throws IntrospectionException {
	// Checked without the lock; two threads that both see null each store the type from the same
	// cached descriptor.
	if (mPropertyType == null) {
		synchronized(this) {
			mPropertyType = getPropertyDescriptor().getPropertyType();}}
	return mPropertyType;}
/**
 * @return true if the property type is primitive, false if it cannot be determined
 */
public boolean isPrimitive() {
	try {
		return getPropertyType().isPrimitive();}
	catch (IntrospectionException exc) {
		return false;}}
Method getPropertyReadMethod() throws IntrospectionException {
	synchronized(this) {
		if (mPropertyReadMethod == null) {
			mPropertyReadMethod = getPropertyDescriptor().getReadMethod();
			if (mPropertyReadMethod == null) {
				// A property with no getter fails here, and readPropertyValue turns this into an
				// SQLException.
				throw new IntrospectionException("No read method for property " + getBeanClass() + '.' + getPropertyName());}}}
	return mPropertyReadMethod;}
public Object readPropertyValue(Object pObject) throws SQLException {
	try {
		Method m = getPropertyReadMethod();
		return (m.invoke(pObject, sZeroArgument));}
	catch (IntrospectionException exc) {
		throw new SQLException("Unable to read property value " + getBeanClass() + "." + getPropertyName() + ": " + exc);}
	catch (IllegalAccessException exc) {
		throw new SQLException("Unable to read property value " + getBeanClass() + "." + getPropertyName() + ": " + exc);}
	catch (IllegalArgumentException exc) {
		throw new SQLException("Unable to read property value " + getBeanClass() + "." + getPropertyName() + ": " + exc);}
	catch (InvocationTargetException exc) {
		throw new SQLException("Unable to read property value " + getBeanClass() + "." + getPropertyName() + ": " + exc);}}
Method getPropertyWriteMethod() throws IntrospectionException {
	synchronized(this) {
		if (mPropertyWriteMethod == null) {
			mPropertyWriteMethod = getPropertyDescriptor().getWriteMethod();
			if (mPropertyWriteMethod == null) {
				throw new IntrospectionException("No write method for property " + getBeanClass() + '.' + getPropertyName());}}}
	return mPropertyWriteMethod;}
public void writePropertyValue(Object pObject, Object pValue) throws SQLException {
	try {
		Method m = getPropertyWriteMethod();
		// Method.invoke unboxes and widens the argument, so an Integer can go to a long setter. A
		// Long passed to an int setter, or null passed to any primitive setter, raises
		// IllegalArgumentException, which is reported below as an SQLException.
		Object[] args = { pValue };
		m.invoke(pObject, args);}
	catch (IntrospectionException exc) {
		throw new SQLException("Unable to write property value " + getBeanClass() + "." + getPropertyName() + ": " + exc);}
	catch (IllegalAccessException exc) {
		throw new SQLException("Unable to write property value " + getBeanClass() + "." + getPropertyName() + ": " + exc);}
	catch (IllegalArgumentException exc) {
		throw new SQLException("Unable to write property value " + getBeanClass() + "." + getPropertyName() + ": " + exc);}
	catch (InvocationTargetException exc) {
		throw new SQLException("Unable to write property value " + getBeanClass() + "." + getPropertyName() + ": " + exc);}}
public Class getBeanClass() {
	return mBeanClass;}
public String getPropertyName() {
	return mPropertyName;}}
