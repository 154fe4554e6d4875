// Stand-in for aSmack's org.apache.harmony.javax.security.sasl.SaslException (its renamed javax.security.sasl one).
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {
	/**
	 * Only the message constructor exists here, while the javax.security.sasl class also has a
	 * no-argument constructor and one that takes a cause.
	 */
	public SaslException(String detail) {
		super(detail);
	}
}
