/*
 * Holds the sender ID used when requesting a GCM registration token.
 */
package br.com.fendevia.fendevia.gcm;

public class GcmKey {
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

}
