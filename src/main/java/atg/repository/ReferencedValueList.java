package atg.repository;

import java.util.AbstractList;
import java.util.List;

/**
 * A list view of a referenced-value property: each element is the
 * converted value of the element at the same place in the reference list.
 * Changes go through to the reference list.
 */
class ReferencedValueList extends AbstractList
{
    //-------------------------------------
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ReferencedValueList.java#2 $$Change: 651448 $";

    List mReferenceList;
    ReferencedValuePropertyDescriptor mDescriptor;

    //-------------------------------------
    public ReferencedValueList(List pReferenceList, ReferencedValuePropertyDescriptor pDescriptor) {
        super();
        mReferenceList = pReferenceList;
        mDescriptor = pDescriptor;
    }

    public int size() {
        return mReferenceList.size();
    }

    public Object get(int pIndex) {
        return mDescriptor.referenceToValue(mReferenceList.get(pIndex));
    }

    public Object set(int pIndex, Object pValue) {
        return mDescriptor.referenceToValue(mReferenceList.set(pIndex, mDescriptor.valueToReference(pValue)));
    }

    public void add(int pIndex, Object pValue) {
        mReferenceList.add(pIndex, mDescriptor.valueToReference(pValue));
    }

    public Object remove(int pIndex) {
        return mDescriptor.referenceToValue(mReferenceList.remove(pIndex));
    }

    public void clear() {
        mReferenceList.clear();
    }
}
