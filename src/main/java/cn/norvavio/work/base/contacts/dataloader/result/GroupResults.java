/*
 * Combines several child results, takes on the child state with the highest priority, and
 * deep-copies its children when duplicated.
 */
package cn.norvavio.work.base.contacts.dataloader.result;

import java.util.ArrayList;

public class GroupResults extends ResultBase2 {
    ArrayList<ResultBase2> results = new ArrayList<ResultBase2>();

    @SuppressWarnings("unchecked")
    public synchronized void addResult(ResultBase2 result) {
        if (result != null) {
            getResults().add(result);
            // The group state starts at OK and changes only when a child's priority is strictly
            // higher, so a child with equal priority leaves it as is.
            if (getState().getPriority() < result.getState().getPriority()) {
                setState(result.getState());
            }
        }
    }

    @Override
    public boolean hasData() {
        return results.size() > 0;
    }

    /**
     * Each child is copied through its own duplicate(), so the copy shares no child objects;
     * copyFieldsTo carries over state, result type and request.
     */
    public synchronized GroupResults duplicateGroup() {
        GroupResults newGroupResults = copyFieldsTo(new GroupResults());
        if (hasData()) {
            final int count = results.size();
            for (int i = 0; i < count; i++) {
                newGroupResults.results.add(results.get(i).duplicate());
            }
        }
        return newGroupResults;
    }

    @Override
    public synchronized void clear() {
        results.clear();
    }

    public synchronized ArrayList<ResultBase2> getResults() {
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return duplicateGroup();
    }

    @Override
    public String toString() {
        return "GroupResults{" +
                "mResults=" + results +
                "} " + super.toString();
    }
}
