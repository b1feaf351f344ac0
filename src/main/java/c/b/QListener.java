/*
 * A single callback that reports a failure as a numeric code and a reason text.
 */
package c.b;

public interface QListener {

	void fail(int code, String reason);
}
