/*
 * A key and value pair whose two fields are final and set once, in the constructor.
 */
package cn.com.evteria.basetool.utils;

public class Pair<K, V> {
    private final K mKey;
    private final V mValue;

    public Pair(K key, V value) {
        mKey = key;
        mValue = value;
    }

    public K getKey() {
        return mKey;
    }

    public V getValue() {
        return mValue;
    }
}
