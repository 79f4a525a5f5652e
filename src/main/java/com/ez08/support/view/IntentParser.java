/*
 * Turns a link-like string into an Android Intent once, at construction, and keeps it for
 * getIntent. A string starting with "intent:" becomes an "ez08.do.intent" that carries the list of
 * intent names joined by "||intent:". Any other string names a target before "?" (an action, a
 * layout, or a stored intent read through EzResources) and then adds each key=value pair after it
 * as a typed extra. All parsing moves one shared cursor, position, through nextToken, so the calls
 * must run in the order the text is laid out.
 */
package com.ez08.support.view;

import android.content.Intent;

import com.ez08.support.data.EzResources;

import java.util.Vector;

public final class IntentParser {
	private static String tag = "IntentParser";
	private Intent intent = null;
	private int position;
	private String source;

	public IntentParser(String source) {
		this(source, ((byte)0));
	}

	private IntentParser(String source, byte unused) {
		super();
		this.source = source;
		this.intent = this.buildIntent();
	}

	/**
	 * Returns null when source is null, when an "intent:" list yields no names, or when no target
	 * intent could be made.
	 */
	private Intent buildIntent() {
		Intent result = null;
		this.position = 0;
		if(this.source == null) {
			result = this.intent;
		}
		else if(this.source.startsWith("intent:")) {
			Vector names = new Vector();
			// Skips the seven characters of "intent:"; for "intent:a||intent:b" the names are a
			// and b.
			this.position = 7;
			for(String token = this.nextToken("||intent:"); token != null; token = this.nextToken("||intent:")) {
				names.add(token.trim());
			}

			if(names.size() > 0) {
				result = new Intent("ez08.do.intent");
				String[] nameArray = new String[names.size()];
				names.toArray(nameArray);
				result.putExtra("names", nameArray);
				// Only the first named intent decides whether the combined intent needs a login; a
				// missing needLogin counts as false.
				Intent first = EzResources.loadIntent(nameArray[0]);
				if(first != null) {
					result.putExtra("needLogin", first.getBooleanExtra("needLogin", false));
				}
			}
		}
		else {
			if(this.intent == null) {
				String target = this.nextToken("?");
				if(target != null) {
					if(target.startsWith("action:")) {
						this.intent = new Intent(target.substring(7));
					}
					else if(target.startsWith("layout:")) {
						target = target.substring(7);
						this.intent = new Intent("ez08.show.set.layout");
						this.intent.putExtra("layout", target);
					}
					else {
						if(target.startsWith("intent:")) {
							target = target.substring(7);
						}

						this.intent = EzResources.readIntent(target);
					}
				}
			}

			// For "action:foo?a=true&b=[int]5" the target token is action:foo, and the loop then
			// reads a=true and b=[int]5, giving an intent with action foo, a boolean a and the int
			// b=5.
			if(this.intent != null) {
				// Query part: key=value pairs separated by '&'
				while(this.position >= 0 && this.position < this.source.length()) {
					String key = this.nextToken("=");
					String value = this.nextToken("&");
					if(key == null) {
						continue;
					}

					// A trailing key with no "=" reaches the end of the text, so its value token
					// is null and the key is dropped.
					if(value == null) {
						continue;
					}

					// Values are typed by form: "[String:a;b" gives a string array, true or false
					// in any case gives a boolean, 'x' gives the text without quotes, "[int]5"
					// gives 5, and anything else stays as text.
					value = value.trim();
					if(value.startsWith("[String:")) {
						this.intent.putExtra(key.trim(), value.substring(8).split(";"));
						continue;
					}

					if("true".equalsIgnoreCase(value.toLowerCase())) {
						this.intent.putExtra(key.trim(), true);
						continue;
					}

					if("false".equalsIgnoreCase(value.toLowerCase())) {
						this.intent.putExtra(key.trim(), false);
						continue;
					}

					if(value.startsWith("\'") && value.endsWith("\'")) {
						this.intent.putExtra(key.trim(), value.substring(1, value.length() - 1));
						continue;
					}

					if(value.startsWith("[int]")) {
						// Integer.parseInt throws NumberFormatException on a non-numeric tail, and
						// nothing here catches it.
						this.intent.putExtra(key.trim(), Integer.parseInt(value.substring(5)));
						continue;
					}

					this.intent.putExtra(key.trim(), value);
				}

				result = this.intent;
			}
		}

		return result;
	}

	public final Intent getIntent() {
		return this.intent;
	}

	// Reads up to the separator; a token opening with '(' runs to its matching ')'.
	private String nextToken(String separator) {
		String token;
		if(this.position >= this.source.length()) {
			token = null;
		}
		else if("(".equalsIgnoreCase(this.source.substring(this.position, this.position + 1))) {
			++this.position;
			int start = this.position;
			int depth = 0;
			int index = start;
			while(true) {
				if(index < this.source.length()) {
					char current = this.source.charAt(index);
					if(current == ')') {
						if(depth >= 0) {
							this.position = index;
							token = this.source.substring(start, this.position);
							break;
						}

						++depth;
					}
					else if(current == '(') {
						--depth;
					}

					++index;
					continue;
				}

				token = null;
				break;
			}

			if(token == null) {
				token = this.source.substring(start);
			}

			// Steps past the closing ')' and then the separator, assuming the separator follows it
			// at once; with no closing ')' the token is the rest of the text.
			this.position = this.position + 1 + separator.length();
		}
		else {
			int start = this.position;
			this.position = this.source.indexOf(separator, start);
			// With no further separator the token runs to the end, and position moves past the
			// end, so the next call returns null.
			if(this.position <= 0) {
				this.position = this.source.length();
			}

			token = this.source.substring(start, this.position);
			this.position += separator.length();
		}

		return token;
	}
}
