/*
 * Stand-in for android.support.v7.app.ActionBarImplJB, which is in no served support-library version
 * (appcompat 25.3.1 has none). B2BAgentMallActivity only tests instanceof against it, so no object is ever one.
 */
package android.support.v7.app;

public class ActionBarImplJB {
}
