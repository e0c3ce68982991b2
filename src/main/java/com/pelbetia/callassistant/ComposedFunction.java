package com.pelbetia.callassistant;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Unit;

import functions.BinaryFunction;
import org.json.JSONObject;
import ranges.IndexRange;
import ranges.Progression;
import runtime.NullSafety;
import text.RegionMatcher;
import text.StringHelpers;
import tuples.KeyValue;

/**
 * Two-argument function chosen by kind: 0 sends an execution, 1 toggles incoming calls, 2 and 3
 * find the next delimiter in text.
 */
public final class ComposedFunction implements BinaryFunction {
    public final int kind;
    public final Object state;

    public ComposedFunction(int kind, Object state) {
        this.kind = kind;
        this.state = state;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object first, Object second) {
        boolean committed = true;
        KeyValue keyValue = null;
        int i = 0;
        int kindIndex = this.kind;
        Object captured = this.state;
        switch (kindIndex) {
            case 0:
                Context context = (Context) captured;
                NativeCredentials nativeCredentials = (NativeCredentials) first;
                JSONObject jSONObject = (JSONObject) second;
                NullSafety.checkParameterNotNull(nativeCredentials, "session");
                NullSafety.checkParameterNotNull(jSONObject, "body");
                // Posts the execution body to the interception endpoint with the captured context.
                return NativeRuntimeManager.sendApiRequest(context, nativeCredentials, "/api/me/spam-interception/executions", jSONObject, 48);
            case 1:
                CallScreeningBridge bridge = (CallScreeningBridge) captured;
                Context context2 = bridge.activity;
                boolean booleanValue = ((Boolean) first).booleanValue();
                String str = (String) second;
                NullSafety.checkParameterNotNull(str, "source");
                if (booleanValue) {
                    AndroidIncomingAdapter androidIncomingAdapter = bridge.incomingAdapter;
                    if (androidIncomingAdapter != null) {
                        androidIncomingAdapter.setEnabled(true, str);
                    } else {
                        // Enabling needs the adapter; without one it throws instead of silently
                        // doing nothing.
                        throw new IllegalStateException("系统来电适配资源尚未配置");
                    }
                } else {
                    // Disabling skips the consent and permission checks and only clears the flag
                    // and listener.
                    if (!context2.getSharedPreferences("lzl_native_runtime", 0).edit().putBoolean("incoming_enabled", false).commit()) {
                        committed = false;
                    }
                    if (!committed) {
                        throw new IllegalStateException("Check failed.");
                    }
                    IncomingCallState.unregisterCallStateListener(context2);
                }
                return Unit.INSTANCE;
            case 2:
                // Kind 2 finds the first char from the array at or after the start index and
                // returns (index, 1), or null.
                char[] cArr = (char[]) captured;
                CharSequence charSequence = (CharSequence) first;
                int intValue = ((Integer) second).intValue();
                NullSafety.checkParameterNotNull(charSequence, "$this$DelimitedRangesSequence");
                NullSafety.checkParameterNotNull(charSequence, "<this>");
                // A single delimiter in a String uses String.indexOf directly.
                if (cArr.length == 1 && (charSequence instanceof String)) {
                    int length = cArr.length;
                    if (length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    } else if (length != 1) {
                        throw new IllegalArgumentException("Array has more than one element.");
                    } else {
                        intValue = ((String) charSequence).indexOf(cArr[0], intValue);
                    }
                } else {
                    // A negative start is treated as 0.
                    if (intValue < 0) {
                        intValue = 0;
                    }
                    int lastIndex = StringHelpers.lastIndex(charSequence);
                    search:
                    {
                        if (intValue <= lastIndex) {
                            while (true) {
                                char charAt = charSequence.charAt(intValue);
                                for (char c : cArr) {
                                    // Chars are compared case-sensitively.
                                    if (CallAssistantUtil.charEquals(c, charAt, false)) {
                                        break search;
                                    }
                                }
                                // Stops after the last index; falling out of the loop means no
                                // match and gives -1.
                                if (intValue == lastIndex) {
                                    break;
                                }
                                intValue++;
                            }
                        }
                        intValue = -1;
                    }
                }
                if (intValue >= 0) {
                    keyValue = new KeyValue(Integer.valueOf(intValue), 1);
                }
                return keyValue;
            default:
                // Kind 3 finds the first delimiter string at or after the start and returns
                // (index, delimiter length), or null.
                List list = (List) captured;
                CharSequence charSequence2 = (CharSequence) first;
                int intValue2 = ((Integer) second).intValue();
                NullSafety.checkParameterNotNull(charSequence2, "$this$DelimitedRangesSequence");
                Collection collection = (Collection) list;
                KeyValue keyValue2 = null;
                // A single delimiter uses one indexOf search.
                if (collection.size() == 1) {
                    Iterable iterable = (Iterable) collection;
                    if (iterable instanceof List) {
                        List list2 = (List) iterable;
                        int size = list2.size();
                        if (size == 0) {
                            throw new NoSuchElementException("List is empty.");
                        } else if (size != 1) {
                            throw new IllegalArgumentException("List has more than one element.");
                        } else {
                            captured = list2.get(0);
                        }
                    } else {
                        Iterator iterator = iterable.iterator();
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException("Collection is empty.");
                        }
                        Object next = iterator.next();
                        if (!iterator.hasNext()) {
                            captured = next;
                        } else {
                            throw new IllegalArgumentException("Collection has more than one element.");
                        }
                    }
                    String single = (String) captured;
                    int index = StringHelpers.indexOf(charSequence2, single, intValue2, 4);
                    if (index >= 0) {
                        keyValue2 = new KeyValue(Integer.valueOf(index), single);
                    }
                } else {
                    if (intValue2 >= 0) {
                        i = intValue2;
                    }
                    // Every position from the start to the end of the text is tried, so an empty
                    // delimiter matches at the start.
                    Progression range = new IndexRange(i, charSequence2.length(), 1);
                    int last = range.last;
                    if (charSequence2 instanceof String) {
                        if (i <= last) {
                            while (true) {
                                // At each position the delimiters are tried in list order and the
                                // first match wins, not the longest; with "a" and "ab" at "abc",
                                // "a" wins.
                                Iterator iterator = ((Iterable) collection).iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        captured = null;
                                        break;
                                    }
                                    captured = iterator.next();
                                    String candidate = (String) captured;
                                    if (RegionMatcher.regionMatches(0, i, candidate.length(), candidate, (String) charSequence2, false)) {
                                        break;
                                    }
                                }
                                String match = (String) captured;
                                if (match != null) {
                                    keyValue2 = new KeyValue(Integer.valueOf(i), match);
                                    break;
                                } else if (i == last) {
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        }
                    } else {
                        if (i <= last) {
                            while (true) {
                                Iterator iterator = ((Iterable) collection).iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        captured = null;
                                        break;
                                    }
                                    captured = iterator.next();
                                    String candidate = (String) captured;
                                    if (StringHelpers.regionMatchesImpl(candidate, charSequence2, i, candidate.length(), false)) {
                                        break;
                                    }
                                }
                                String match = (String) captured;
                                if (match != null) {
                                    keyValue2 = new KeyValue(Integer.valueOf(i), match);
                                    break;
                                } else if (i == last) {
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        }
                    }
                }
                if (keyValue2 != null) {
                    // The delimiter string is replaced by its length, so a match of "--" at 5
                    // gives (5, 2).
                    keyValue = new KeyValue(keyValue2.key, Integer.valueOf(((String) keyValue2.value).length()));
                }
                return keyValue;
        }
    }
}
