// Stand-in for Fabric API's ClientSendMessageEvents: listeners may rewrite a chat message before it is sent.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {
    }

    /** Each listener gets the message as the previous one left it. */
    public static final Event<ModifyChat> MODIFY_CHAT = EventFactory.createArrayBacked(ModifyChat.class,
            listeners -> message -> {
                for (ModifyChat listener : listeners) message = listener.modifySendChatMessage(message);
                return message;
            });

    @FunctionalInterface
    public interface ModifyChat {
        String modifySendChatMessage(String message);
    }
}
