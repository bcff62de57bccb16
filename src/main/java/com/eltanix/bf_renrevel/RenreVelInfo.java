/*
 * Value object carrying one age-check result. There are no setters, so it cannot change after
 * construction. RenreVel.onCheckReturn builds it from the server fields on a successful reply and
 * passes it to native code, which reads it through the getters.
 */
package com.eltanix.bf_renrevel;

public class RenreVelInfo 
{
    //==================================================================================================
    ///
    /// Private Data
    ///
    //==================================================================================================
    private int m_parentAuthorization;
    /**
     * Check type as the integer code the server returned.
     */
    private int m_checkType;
    private boolean m_authorized;
    private boolean m_blocked;
    private boolean m_under13;
    private boolean m_under18;
    /**
     * Whether the user is below the developer-supplied minimum age, taken from the underdevage
     * field.
     */
    private boolean m_underDevSpecifiedAge;
    /**
     * Trial count taken from the trials field.
     */
    private int m_numTrials;

    //==================================================================================================
    ///
    /// Public Constructors
    ///
    //==================================================================================================
    public RenreVelInfo( int parentAuthorization, int checkType, boolean authorized, boolean blocked, boolean under13, boolean under18, boolean underDevSpecifiedAge, int numTrials )
    {
        // Arguments are stored unchanged. Note the order: parentverified comes first here but
        // sixth in the listener callback that supplies it.
        m_parentAuthorization	= parentAuthorization;
        m_checkType				= checkType;
        m_authorized			= authorized;
        m_blocked				= blocked;
        m_under13				= under13;
        m_under18				= under18;
        m_underDevSpecifiedAge	= underDevSpecifiedAge;
        m_numTrials				= numTrials;
    }
    
    //==================================================================================================
    ///
    /// Public API
    ///
    //==================================================================================================
    public int getParentAuthorization()
    {
        // Holds the callback's parentverified value.
        return m_parentAuthorization;
    }
    
    public int getCheckType()
    {
        return m_checkType;
    }
    
    public boolean getAuthorized()
    {
        return m_authorized;
    }
    
    public boolean getBlocked()
    {
        return m_blocked;
    }
    
    public boolean getUnder13()
    {
        return m_under13;
    }
    
    public boolean getUnder18()
    {
        return m_under18;
    }

    public boolean getUnderDevSpecifiedAge()
    {
        return m_underDevSpecifiedAge;
    }
    
    public int getNumTrials()
    {
        return m_numTrials;
    }
}
