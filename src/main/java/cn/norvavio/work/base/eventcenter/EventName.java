/*
 * Events EventBus2 can carry; each travels as its ordinal in a Message.
 */
package cn.norvavio.work.base.eventcenter;

public enum EventName {
	MESSAGE_UPDATE, APP_CHECK_UPDATE_DONE
}
