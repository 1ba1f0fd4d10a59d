/*
 * Wraps java.util.Stack so that peek and pop on an empty stack return null instead of throwing,
 * which lets navigate peek after popping the last entry without guarding.
 */
package cn.norvavio.moffice.main.local.scfolder.ctr;

import java.util.EmptyStackException;
import java.util.Stack;

public class PathStack {

    private Stack<String> stack = new Stack<String>();


    public String peek() {
        String peek = null;
        try {
            peek = this.stack.peek();
        } catch (EmptyStackException empty) {}
        return peek;
    }


    public void push(String key) {
        this.stack.push(key);
    }


    public String pop() {
        String pop = null;
        try {
            pop = stack.pop();
        } catch (EmptyStackException empty) {}
        return pop;
    }


    public boolean contains(String key) {
        return this.stack.contains(key);
    }


    /**
     * Unwinds the stack down to the given key and leaves that key on top. For example, with [A, B,
     * C], popUntil("A") pops C and B and returns A. If the key is absent it returns null without
     * popping anything.
     */
    public String popUntil(String key) {
        String popUntil;
        if (this.stack.contains(key)) {
            try {
                popUntil = this.stack.peek();
                while (!key.equals(popUntil) && !this.stack.isEmpty()) {
                    this.stack.pop();
                    popUntil = this.stack.peek();
                }
            } catch (EmptyStackException empty) {
                popUntil = null;
            }
        } else {
            popUntil = null;
        }
        return popUntil;
    }


    public boolean isEmpty() {
        return this.stack.isEmpty();
    }


    public int size() {
        return this.stack.size();
    }


    /**
     * The array runs from the bottom of the stack to the top.
     */
    public String[] toArray() {
        return this.stack.toArray(new String[this.size()]);
    }

}
