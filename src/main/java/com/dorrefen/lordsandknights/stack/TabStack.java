/*
 * Keeps one back stack of Intents for each tab of a TabHost, keyed by tab index, so each tab
 * navigates on its own. A tab's stack must first be created with createTabStackList or
 * pushFirstStackEntry. The methods that take no index act on the tab the TabHost shows now. None
 * of them lets a stack drop below one entry.
 */
package com.dorrefen.lordsandknights.stack;

import android.content.Intent;
import android.widget.TabHost;

import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

public class TabStack {
	
	private Map<Integer, Stack<Intent>> tabBarStacks;
	
	public TabHost tabHost;
	
	public TabStack(TabHost tabHost) {
		super();
		this.tabHost = tabHost;
		initializeTabStacks();
	}
	
	private void initializeTabStacks() {
		tabBarStacks = new Hashtable<Integer, Stack<Intent>>();
	}
	
	/**
	 * Replaces any existing stack for this index, which drops that tab's history.
	 */
	public void createTabStackList(Integer tabIndex, Intent firstEntry) {
		Stack<Intent> stack = new Stack<Intent>();
		stack.push(firstEntry);
		tabBarStacks.put(tabIndex, stack);
	}
	
	public void pushStackEntry(Intent intent) {
		int currentTabIndex = tabHost.getCurrentTab();
		tabBarStacks.get(currentTabIndex).push(intent);
	}
	
	public void pushStackEntry(int index, Intent intent) {
		tabBarStacks.get(index).push(intent);
	}

	public void pushFirstStackEntry(int index, Intent intent) {
		createTabStackList(index, intent);
	}
	
	/**
	 * Returns the top Intent without removing it.
	 */
	public Intent getLastStackEntry(int currentTabIndex) {
		Stack<Intent> currentTabStack = tabBarStacks.get(currentTabIndex);
		return currentTabStack.lastElement();
	}
	
	/**
	 * Pops the current tab's top entry. When one entry is left, it returns that first entry and
	 * leaves it in place.
	 */
	public Intent removeLastStackEntry() {
		// Get the current tab index
		int currentTabIndex = tabHost.getCurrentTab();
		
		// Get the stack for the current tab index
		Stack<Intent> currentTabStack = tabBarStacks.get(currentTabIndex);
		
		// The first entry of a tab is never removed
		if(currentTabStack.size() > 1) {
			return currentTabStack.pop();
		} else {
			return currentTabStack.firstElement();
		}
	}
	
	/**
	 * The pop is skipped on a one-entry stack, so [A] becomes [A, B], while [A, X] becomes [A, B].
	 */
	public void changeLastStackEntry(Intent intent) {
		removeLastStackEntry();
		pushStackEntry(intent);
		
	}
	
	public void emptyTabStack(Intent firstIntent) {
		// Get the current tab index
		int currentTabIndex = tabHost.getCurrentTab();
		firstIntent.putExtra("scrollY", 0);
		tabBarStacks.get(currentTabIndex).clear();
		tabBarStacks.get(currentTabIndex).push(firstIntent);
	}
	
	public void emptyMapTabStack(Intent newFirst) {
		// Always acts on the stack at index 1, whichever tab is current.
		tabBarStacks.get(1).clear();
		tabBarStacks.get(1).push(newFirst);
	}
	
}
