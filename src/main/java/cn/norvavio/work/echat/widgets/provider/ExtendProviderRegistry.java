/*
 * Edits the kit's registered input extension providers per conversation type. It can remove every
 * instance of a class, swap the first instance for a new provider in the same slot, or register
 * providers for several types at once. Removals and insertions are made directly on the list
 * RongContext returns, and a null list for a type is skipped.
 */
package cn.norvavio.work.echat.widgets.provider;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.Iterator;
import java.util.List;

public class ExtendProviderRegistry {
    /**
     * Removal goes through the iterator so elements can be dropped during the loop. Every match is
     * removed, subclasses included, because isInstance is used.
     */
    public static void removeExtendProvider(Conversation.ConversationType type, Class clazz) {
        List<InputProvider.ExtendProvider> listProviders = RongContext.getInstance().getRegisteredExtendProviderList(type);
        if (listProviders != null) {
            Iterator<InputProvider.ExtendProvider> iterator = listProviders.iterator();
            while (iterator.hasNext()) {
                InputProvider.ExtendProvider provider = iterator.next();
                if (clazz.isInstance(provider)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Only the first match is replaced. position counts the elements visited, so after the break
     * it holds the match's index: a match at the third element gives 2, and newProvider goes back
     * in at index 2. With no match, nothing is added.
     */
    public static void replaceExtendProvider(Conversation.ConversationType type, Class clazz, InputProvider.ExtendProvider newProvider) {
        List<InputProvider.ExtendProvider> listProviders = RongContext.getInstance().getRegisteredExtendProviderList(type);
        if (listProviders != null) {
            boolean replace = false;
            int position = -1;
            Iterator<InputProvider.ExtendProvider> iterator = listProviders.iterator();
            while (iterator.hasNext()) {
                position++;
                InputProvider.ExtendProvider provider = iterator.next();
                if (clazz.isInstance(provider)) {
                    iterator.remove();
                    replace = true;
                    break;
                }
            }

            if (replace) {
                listProviders.add(position, newProvider);
            }
        }
    }

    public static void addExtendProviders(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        RongContext.getInstance().addInputExtentionProvider(type, providers);
    }

    /**
     * Walks every ConversationType value, including types with no registered list, which
     * removeExtendProvider skips.
     */
    public static void removeExtendProviderFromAll(Class clazz) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            removeExtendProvider(type, clazz);
        }
    }

    public static void replaceExtendProviderForAll(Class clazz, InputProvider.ExtendProvider newProvider) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            replaceExtendProvider(type, clazz, newProvider);
        }
    }

    /**
     * Wraps the single provider in an array so both cases share one path.
     */
    public static void addExtendProviderToTypes(Conversation.ConversationType[] types, InputProvider.ExtendProvider provider) {
        addExtendProvidersToTypes(types, new InputProvider.ExtendProvider[] { provider });
    }

    public static void addExtendProvidersToTypes(Conversation.ConversationType[] types, InputProvider.ExtendProvider[] providers) {
        for (Conversation.ConversationType type : types) {
            addExtendProviders(type, providers);
        }
    }
}
