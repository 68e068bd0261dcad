/*
 * Base for every group chat request task. It holds the provider, so onError forwards failures to
 * the provider's current callbacks, while subclasses supply buildParams and onResult.
 */
package unique.packagename.messages.groupchat;

abstract class GroupChatRequest extends GroupChatAsyncTask {

    final GroupChatProvider provider;

    private GroupChatRequest(GroupChatProvider groupChatProvider) {
        super();
        this.provider = groupChatProvider;
    }

    GroupChatRequest(GroupChatProvider groupChatProvider, byte b) {
        this(groupChatProvider);
    }

    @Override
    final void onError() {
        this.provider.listener.onError();
    }
}
