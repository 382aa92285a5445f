/*
 * Result of an OAID request: either the id, or the exception that stopped it.
 */
package sdk.base.oaid;

public interface OaidCallback {
    void onOaid(String oaid);

    void onError(Exception e);
}
