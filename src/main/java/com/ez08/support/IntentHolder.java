/*
 * Wraps an intent for action checks and flattens "ez08.do.intent" chains, whose "names" extra
 * lists other intents that are looked up through PageNavigator.findIntent. collectNames gathers
 * the names that resolve to nothing, recursing into nested chains. collectIntents gathers the
 * resolved intents in order and puts a copy of each chain intent first.
 */
package com.ez08.support;

import android.content.Intent;

import java.util.Vector;

public final class IntentHolder {

	public Intent intent;

	public IntentHolder(Intent it) {
		intent = it;
	}

	public boolean isEnd() {
		// A missing "end" extra counts as true.
		return intent.getBooleanExtra("end", true);
	}

	public boolean isAction(String name) {
		// Case-insensitive; a null name or an intent with no action gives false.
		return name != null && name.equalsIgnoreCase(intent.getAction());
	}

	/**
	 * 递归展开 do.intent，收集找不到对应intent的名称
	 */
	public static void collectNames(Intent intent, Vector<String> names) {
		if ("ez08.do.intent".equalsIgnoreCase(intent.getAction())) {
			String[] intentNames = intent.getStringArrayExtra("names");
			if (intentNames == null || intentNames.length == 0)
				return;

			for (int i = 0; i < intentNames.length; i++) {
				Intent it = PageNavigator.findIntent(intentNames[i]);
				
				// Unresolved names are collected, and resolved ones are expanded further; a
				// resolved intent that is not a chain adds nothing.
				if (it == null)
					names.add(intentNames[i]);
				else
					collectNames(it, names);
			}
		}
	}

	public static void collectIntents(Intent intent, Vector<Intent> intents) {
		if (!("ez08.do.intent".equalsIgnoreCase(intent.getAction()))) {
			intents.add(intent);
		} else {
			// The chain intent is kept as a clone renamed "ez08.nop", so its extras stay in the
			// list while its action no longer matches the chain.
			Intent loop = (Intent) intent.clone();
			loop.setAction("ez08.nop");
			
			intents.add(loop);
			String[] intentNames = intent.getStringArrayExtra("names");
			if (intentNames == null || intentNames.length == 0)
				return;

			for (int i = 0; i < intentNames.length; i++) {
				Intent it = PageNavigator.findIntent(intentNames[i]);
				
				if (!(it.getAction().equalsIgnoreCase("ez08.do.intent")))
					intents.add(it);
				else
					collectIntents(it, intents);
			}
		}
	}

}
