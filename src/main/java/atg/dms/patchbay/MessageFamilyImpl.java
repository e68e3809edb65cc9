/*
 * Holds one named message family for the registry: the family name, the message types directly in
 * it, and nested families. The constructor fills all three, and each setter can replace one later.
 * toString renders the three for logs and debugging. It is a plain serializable value object with
 * no validation.
 */
package atg.dms.patchbay;

import atg.dms.registry.MessageFamily;
import atg.dms.registry.MessageType;

import java.io.Serializable;
import java.util.Arrays;

class MessageFamilyImpl
  implements MessageFamily, Serializable
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/MessageFamilyImpl.java#2 $$Change: 651448 $";

  ///////////////////////////////////////////////////////////////////////////
  //
  // Properties
  //

  String mMessageFamilyName;
  public String getMessageFamilyName()
  {
    return mMessageFamilyName;
  }
  public void setMessageFamilyName(String pMessageFamilyName)
  {
    mMessageFamilyName = pMessageFamilyName;
  }
  

  /**
   * Stored by reference. The array passed to the constructor or setter is kept as is, so later
   * changes to its elements show through getMessageTypes; the same holds for mMessageFamilies.
   */
  MessageType[] mMessageTypes;
  public MessageType[] getMessageTypes()
  {
    return mMessageTypes;
  }
  public void setMessageTypes(MessageType[] pMessageTypes)
  {
    mMessageTypes = pMessageTypes;
  }


  MessageFamily[] mMessageFamilies;
  public MessageFamily[] getMessageFamilies()
  {
    return mMessageFamilies;
  }
  public void setMessageFamilies(MessageFamily[] pMessageFamilies)
  {
    mMessageFamilies = pMessageFamilies;
  }


  ///////////////////////////////////////////////////////////////////////////

  public MessageFamilyImpl(String pMessageFamilyName,
                           MessageType[] pMessageTypes,
                           MessageFamily[] pMessageFamilies) 
  {
    mMessageFamilyName = pMessageFamilyName;
    mMessageTypes = pMessageTypes;
    mMessageFamilies = pMessageFamilies;
  }


  ///////////////////////////////////////////////////////////////////////////
  //
  // Other Stuff
  //
  
  /**
   *
   * Override toString
   *
   **/
  public String toString()
  {
    StringBuffer strbuf = new StringBuffer("MessageFamilyImpl");
    strbuf.append("[");

    strbuf.append("familyName=").append(mMessageFamilyName);
    
    // Arrays.asList cannot wrap a null array, so a null array is appended directly and prints as
    // null. A non-null array is wrapped so that each element prints through its own toString.
    if (mMessageTypes == null)
      strbuf.append(",messageTypes=").append(mMessageTypes);
    else
      strbuf.append(",messageTypes=").append(Arrays.asList(mMessageTypes));
      
    if (mMessageFamilies == null)
      strbuf.append(",messageFamilies=").append(mMessageFamilies);
    else
      strbuf.append(",messageFamilies=").append(Arrays.asList(mMessageFamilies));
      
    // With name A, null types and an empty families array, the result is
    // MessageFamilyImpl[familyName=A,messageTypes=null,messageFamilies=[]].
    strbuf.append("]");

    return strbuf.toString();
  }
  
}
