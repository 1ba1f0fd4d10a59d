/*
 * Supplies comparators for ordering Message2 objects, either by a fixed app-id priority list or by
 * deadline. Smaller compare results sort earlier.
 */
package cn.norvavio.work.base.datastorage.common.message;

import cn.norvavio.work.base.message.Message2;

import java.util.Comparator;

class MessageComparators {

    /**
	 * app Id 优先级
	 */
	private static final String[] priorityAppIds = new String[] {
		"MqgQiM7np7lcPFeXTVqEtw",
		"40ScPQbRNVRkPOSTTezmvA"
	};

	static class PriorityComparator implements Comparator {
		@Override
		public int compare(Object leftO, Object rightO) {
			return compareByPriority((Message2) leftO, (Message2) rightO);
		}

		public int compareByPriority(Message2 left, Message2 right) {
			int leftPriority = getPriority(left);
			int rightPriority = getPriority(right);
			if (leftPriority > rightPriority) {
				return 1;
			} else if (leftPriority < rightPriority) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	static class MarkTimeComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareByMarkTime((Message2) o1, (Message2) o2);
		}
		
		public int compareByMarkTime(Message2 left, Message2 right) {
			// Sorts later deadlines first. For example, with left deadline 5 and right deadline 9,
			// the difference is negative, so compare returns 1 and the message with 9 comes first.
			return left.getDeadline() - right.getDeadline() < 0 ? 1 : left.getDeadline() - right.getDeadline() > 0 ? -1 : 0;
		}
	}

	/**
	 * Returns the index of the priority entry equal to the message's ext, or the list length when
	 * none matches. A first-entry match gives 0, a second-entry match gives 1, and no match gives
	 * 2, so matched messages sort earlier.
	 */
	private static int getPriority(Message2 message) {
		int count = priorityAppIds.length;
		for (int i = 0; i < count; i++) {
			if (priorityAppIds[i].equals(message.getExt())) {
				return i;
			}
		}
		return count;
	}
}
