package atg.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

/**
 * A Persona with its own name that delegates to another Persona.
 */

public class AliasedPersona implements Persona, Serializable
{
    //-------------------------------------
    // Class version string
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/security/AliasedPersona.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables
    //-------------------------------------

    private String mName;
    /**
     * Not written by default serialization. writeObject and readObject handle it through
     * SerializedUserAuthority.
     */
    private transient UserAuthority mAuthority;
    private Persona mPersona;

    //-------------------------------------
    // methods
    //-------------------------------------

    public AliasedPersona(String pName, UserAuthority pAuthority, Persona pPersona) {
        mName = pName;
        mAuthority = pAuthority;
        mPersona = pPersona;
    }

    public Persona getPersona() {
        return mPersona;
    }

    /**
     * Follows a chain of aliases to the first persona that is not an alias. A null stays null, and
     * a cycle of aliases never ends.
     */
    public static Persona unalias(Persona persona)
    {
        while (persona instanceof AliasedPersona)
            persona = ((AliasedPersona) persona).getPersona();

        return persona;
    }

    /**
     * Compares the personae at the end of both alias chains. An alias therefore equals its target
     * and any other alias of that target.
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof Persona))
            return false;

        Persona thisPersona = unalias(this);
        Persona testPersona = unalias((Persona)object);

        return thisPersona.equals(testPersona);
    }

    public int hashCode()
    {
        return unalias(this).hashCode();
    }

    public String toString()
    {
        return SecurityUtils.personaToString(this);
    }

    /**
     * Must read in the same order writeObject writes: default fields first, then the authority.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        mAuthority = SerializedUserAuthority.read(in);
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
        SerializedUserAuthority.write(out, mAuthority);
    }

    /**
     * Return the name of this Persona.
     */
    public String getName() {
        return mName;
    }

    /**
     * Return the UserAuthority associated with this Persona.
     */
    public UserAuthority getUserAuthority() {
        return mAuthority;
    }

    /**
     * Returns true if this Persona posseses a given Persona.
     */
    public boolean hasPersona(Persona persona) {
        // The argument is unaliased so the wrapped persona sees the real persona and not a wrapper
        // around it.
        return mPersona.hasPersona(unalias(persona));
    }

    /**
     * Return the Personas possesed by this Persona.
     */
    public Persona[] getSubPersonae() {
        return mPersona.getSubPersonae();
    }

    /**
     * Not supported; always throws InvalidPersonaException.
     *
     * @param newSubPersonae  The new Personas.
     */
    public void setSubPersonae(Persona[] newSubPersonae) throws InvalidPersonaException {
        throw new InvalidPersonaException();
    }

    /**
     * Not supported; always throws InvalidPersonaException.
     *
     * @param newSubPersona the sub persona to add
     */
    public void addSubPersona(Persona newSubPersona) throws InvalidPersonaException {
        throw new InvalidPersonaException();
    }

    /**
     * Not supported; does nothing.
     */
    public void removeSubPersona(Persona oldPersona) {
        // no-op
    }

    /**
     * Return the value of a user attribute.
     *
     * @param pAttributeName  The name of the attribute.
     * @return The value of the attribute.
     */
    public Object getAttribute(String pAttributeName)
    {
        return mPersona.getAttribute(pAttributeName);
    }

    /**
     * This method checks to see if the Persona for the named role is
     * included in this Persona.
     *
     * @param pRoleName  The role to be checked.
     * @return true if the role was found. Otherwise, false.
     */
    public boolean hasRole(String pRoleName)
    {
        // The role name is resolved through this alias's own authority. An unknown role gives
        // false.
        Persona rolePersona = getUserAuthority().getPersona(pRoleName);

        if (rolePersona == null)
            return false;

        return hasPersona(rolePersona);
    }

    /**
     * Get the access rights granted by this Persona.
     */
    public Collection getAccessRights() {
        return mPersona.getAccessRights();
    }
}
