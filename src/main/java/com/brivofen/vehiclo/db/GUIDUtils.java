package com.brivofen.vehiclo.db;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * All state is static and shared, including one reused StringBuilder. Every method that touches
 * m_scBuffer or m_lLastTime is therefore static synchronized on the class, and a new method using
 * them must be too.
 */
public final class GUIDUtils {

    /**
     * Default length of a generated GUID.
     */
    public static int DEFAULT_GUID_LENGTH=32;
    /**
     * The machine address is cached so it doesn't have to be determined for every GUID.
     */
    private static String m_scHostAddress = null;
    /**
     * The hash code is cached so it doesn't have to be determined for every GUID.
     */
    private static String m_scHashCode = null;
    /**
     * A Random number is used to prevent collisions on the same computer.
     */
    private static Random m_zRandom = null;
    /**
     * The last value of the time stamp is stored to ensure uniqueness
     */
    private static long m_lLastTime = 0;

    /**
     * Stringbuffer to build the values.
     */
    private static StringBuilder m_scBuffer=new StringBuilder(36);

    public GUIDUtils() {
        super();
    }
    /**
     * This method generates a new GUID of the default length.  A GUID is used
     * to uniquely identify an instance of an object and can therefore be used
     * as an object key.
     *
     * The generated GUID is constructed from the following components.
     *
     *  Random Number
     *      A random number is used to prevent collisions when multiple GUIDs
     *      are generated on the same computer in the same millisecond.  The
     *      random number generator is seeded with the time of its first use.
     *      If the value used to generate the GUID is shorter than the desired
     *      length, this value is repeated until the proper length is achieved.
     *
     *  Current Time Milliseconds
     *      This is the number of milliseconds that have elapsed since midnight
     *      of January 1, 1970 to the current time.  The final GUID will
     *      include the hexadecimal representation of this number.
     *
     *  Host Address
     *      The hash code of the local host address in hexadecimal.
     *
     *  Region Hash
     *      The hash code of the "user.region" system property, or a random
     *      number if the property is not set.
     *
     * @return  A newly generated GUID.
     */
    public static synchronized String generateGUID() {
    	// DEFAULT_GUID_LENGTH is public and not final, so it is read on each call. A change
    	// affects every later default GUID.
    	return generateGUID(DEFAULT_GUID_LENGTH);
    }
    
    /**
     * Generates 36 long GUID.  
     */
    public static synchronized String generateGUID36(){
    	// 36 is the only length that gets '-' separators. Every other length gets '_'.
    	return generateGUID(36);
    }

    /**
     * Generates OBID, specifically used and derived for generating object ids
     * for back end API DB objects
     */
    public static synchronized String generateOBID(){
    	return generateGUID(24);
    }
    /**
     * Generates a unique id from the current time in milliseconds, in hexadecimal.
     */
    public static synchronized String generateTimeStampId(){
    	// Shares m_lLastTime with generateGUID, so both draw on one strictly rising counter.
    	// Example: three calls in millisecond t, with m_lLastTime below t, give hex of t, t+1 and
    	// t+2, so a burst runs ahead of the clock.
    	m_scBuffer.delete (0, m_scBuffer.length ());
    	
    	long lTime=System.currentTimeMillis ();
        
        // Ensure that this is not a duplicate GUID.
        if (lTime <= m_lLastTime) {
            // Also covers a clock that steps backwards: the value keeps rising instead of
            // repeating.
            ++m_lLastTime;
        }
        else {
            m_lLastTime = lTime;
        }

        // Build the GUID.
        m_scBuffer.append(Long.toHexString(m_lLastTime));        
        return m_scBuffer.toString ();
    }

    private static synchronized String generateGUID(int length) {
        // A null m_scHostAddress gates all one-time setup, so m_zRandom and m_scHashCode are set
        // only here and are non-null after the first call.
        if (m_scHostAddress == null) {
            try {
                m_scHostAddress = Integer.toHexString(InetAddress.getLocalHost().hashCode());
            }
            catch (UnknownHostException e) {
                m_scHostAddress = Integer.toHexString((new Object()).hashCode());
            }
            m_zRandom = new Random(System.currentTimeMillis());
            String scHashInput = System.getProperty("user.region");
            // Without user.region the hash is nextInt(1000) in hex, 1 to 3 characters long.
            if (scHashInput!=null)
                m_scHashCode = Integer.toHexString(scHashInput.hashCode());
            else
                m_scHashCode=Integer.toHexString(m_zRandom.nextInt(1000));
        }
        long lTime=System.currentTimeMillis ();

        // Ensure that this is not a duplicate GUID.
        if (lTime <= m_lLastTime) {
            ++m_lLastTime;
        }
        else {
            m_lLastTime = lTime;
        }
        m_scBuffer.delete (0, m_scBuffer.length ());
        // toHexString drops leading zeros, so this is 1 to 8 characters. A negative int always
        // gives 8.
        String scRandomPrefix = Integer.toHexString(m_zRandom.nextInt ());
        
        m_scBuffer.append(scRandomPrefix);
        m_scBuffer.append(Long.toHexString(m_lLastTime));
        m_scBuffer.append(m_scHostAddress);        
        m_scBuffer.append(m_scHashCode);
        // Pads to length-4 so the four separators below bring the text to at least length. For the
        // lengths used here (24, 32, 36) that leaves at least 23 characters by the last insert at
        // index 23.
        while(m_scBuffer.length ()<length-4)
            m_scBuffer.append(scRandomPrefix);
        
        // Each insert shifts later text right, so indexes 8, 13, 18 and 23 give groups of 8, 4, 4
        // and 4 characters before the rest.
        if(length==36){
	        m_scBuffer.insert (8,'-');
	        m_scBuffer.insert (13, '-');
	        m_scBuffer.insert (18, '-');
	        m_scBuffer.insert (23, '-');
	    }else{
	    	m_scBuffer.insert (8,'_');
	        m_scBuffer.insert (13, '_');
	        m_scBuffer.insert (18, '_');
	        m_scBuffer.insert (23, '_');
        }
            
        
        int nLength= m_scBuffer.length ();
        // Example: an 8-character prefix, 11-character time, 8-character host and 3-character hash
        // make 30. For 36 the loop adds the prefix once (38), the separators make 42, and this
        // cuts to 36. For 24 the cut keeps little beyond the prefix and time.
        if (nLength > length) {
            m_scBuffer.setLength(length);
        }
        else if (nLength < length) {
            m_scBuffer.append('_');            
            nLength=m_scBuffer.length ();
            while(nLength<length){
                String sAppend = Integer.toHexString(m_zRandom.nextInt());
                int max=length-nLength;
                if(sAppend.length ()<=max)
                    m_scBuffer.append(sAppend);
                else
                    m_scBuffer.append(sAppend.substring (0,max));
                nLength= m_scBuffer.length ();
            }
        }

        return m_scBuffer.toString();
    }
}
