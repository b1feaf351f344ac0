/*
 * Callbacks for one outcome: unknow, success, an order id, or a failure with code and reason.
 */
package c.b;

public interface PListener {

	void unknow();

	void succeed();

	void orderId(String orderId);

	void fail(int code, String reason);
}
