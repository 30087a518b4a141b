/*
 * Keeps key-value pairs in a queue in insertion order, while a map gives lookup by key. poll
 * removes from the front and drops the key from the map only once no queued entry for it remains.
 * For a repeated key the map holds the latest value, and size counts queued entries, duplicates
 * included.
 */
package cn.rennevex.util;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

public class QueuedDictionary<Key, Value> {
	
	public static class Entry<Key, Value> {
		public Entry(Key k, Value v) {
			key = k;
			value = v;
		}
		
		public Key key;
		public Value value;
	}
	
	private Queue<Entry<Key, Value>> m_Queue = new ArrayDeque<>();
	private Map<Key, Value> m_Map = new HashMap<>();
	
	/**
	 * A repeated key adds a second queue entry. The key stays in the map until its last queued
	 * entry is polled.
	 */
	public void put(Key key, Value value) {
		m_Queue.add(new Entry<Key, Value>(key, value));
		m_Map.put(key, value);
	}

	public boolean containsKey(Key key) {
		return m_Map.containsKey(key);
	}
	
	public Value get(Key key) {
		return m_Map.get(key);
	}
	
	public Entry<Key, Value> poll() {
		Entry<Key, Value> item = m_Queue.poll();
		if (item == null) {
			return null;
		}
		// isQueued scans the whole remaining queue, so each poll takes time linear in the queue
		// size.
		if (!isQueued(item.key)) {
			m_Map.remove(item.key);
		}
		return item;
	}

	private boolean isQueued(Key key) {
		for (Entry<Key, Value> e : m_Queue) {
			if (Objects.equals(e.key, key)) {
				return true;
			}
		}
		return false;
	}
	
	public int size() {
		return m_Queue.size();
	}
}
