/*
 * Empty interface; MessageDispatcher keeps one in its callback field.
 */
package unique.packagename.messages;

public interface DispatchCallback
{
}
