package cn.norvavio.work.base.publicservice.beans;

/**
 * A conversation of the work app's IM, named by the types that its conversation links carry
 * (rong://package/conversation/{type}).
 */
public class EConversation {

    public enum EConversationType {
        GROUP("group");

        private final String value;

        EConversationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
