package com.dorrefen.lordsandknights.helper;

import com.dorrefen.lordsandknights.model.BKServerForumThread;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BattleValue;
import com.dorrefen.lordsandknights.model.cached.BKServerThing;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {

	/**
	 * Keeps the order of entries. Keys absent from the map add null elements, so the result can
	 * hold nulls.
	 */
	public static <E> List<E> collect(Map<Integer, E> map, Collection<Integer> entries) {
		final List<E> collection = new ArrayList<E>();
		for (Integer entry : entries) {
			collection.add(map.get(entry));
		}
		return collection;
	}

	public static <T> void sort(List<T> list, final String field) {
		final Comparator<T> cmp = new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				int result = 0;
				// The field is looked up by name as a public field on each object's runtime class
				// and must hold an Integer.
				try {
					Field lhField = lhs.getClass().getField(field);
					Field rhField = rhs.getClass().getField(field);
					Integer lhInt = (Integer) lhField.get(lhs);
					Integer rhInt = (Integer) rhField.get(rhs);
					result = lhInt.compareTo(rhInt);
				} catch (Exception e) {
					// Any lookup or cast failure is printed and the pair treated as equal, so the
					// sort still finishes with an unreliable order.
					e.printStackTrace();
				}
				return result;
			}
		};

		Collections.sort(list, cmp);
	}

	final static Comparator<Integer> ORDER_BY_VAL = new Comparator<Integer>() {
		@Override
		public int compare(Integer lhs, Integer rhs) {
			return lhs.compareTo(rhs);
		}
	};

	/**
	 * Returns a copy of the keys sorted by natural value
	 * 
	 * @param keys
	 * @return
	 */
	public static List<Integer> sortKeys(Set<Integer> keys) {
		List<Integer> result = new ArrayList<Integer>();
		result.addAll(keys);
		Collections.sort(result, ORDER_BY_VAL);
		return result;
	}

	/**
	 * Returns a {@link BKServerForumThread} object which has the field PrimaryKey {primaryKey}. If
	 * there is no object which has such value it will return null
	 * 
	 * @param objects
	 * @param primaryKey
	 * @return
	 */
	public static BKServerForumThread findByPk(List<BKServerForumThread> objects, int primaryKey) {
		for (BKServerForumThread obj : objects) {
			if (obj.getPk() == primaryKey) {
				return obj;
			}
		}

		return null;
	}

	public static void removeByPk(List<BKServerForumThread> objects, int primaryKey) {
		int i = 0;
		for (BKServerForumThread obj : objects) {
			if (obj.getPk() == primaryKey) {
				// Removal happens inside the for-each loop. It is fine only because the loop
				// breaks right away; continuing would throw ConcurrentModificationException.
				objects.remove(i);
				break;
			}
			i++;
		}
	}

	/**
	 * Returns a {@link BKServerThing} object which has the field PrimaryKey {primaryKey}. If there is no
	 * object which has such value it will return null
	 * 
	 * @param objects
	 * @param primaryKey
	 * @return
	 */
	public static <T extends BKServerThing> T findById(List<T> objects, String primaryKey) {
		for (BKServerThing obj : objects) {
			// The identifier is compared with equals, so a null identifier on an element throws.
			if (obj.getIdentifier().equals(primaryKey)) {
				return (T) obj;
			}
		}

		return null;
	}

	/**
	 * Compare each entry to the primary key
	 * 
	 * @param objects
	 * @param primaryKey
	 * @return
	 */
	public static boolean containsKey(Set<Integer> objects, int primaryKey) {
		for (Integer key : objects) {
			// Compares by int value in a linear scan instead of a hash lookup.
			if (key.intValue() == primaryKey) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a {@link BKServerPlayer} object whose id equals {id}. If there is no
	 * object which has such value it will return null
	 * 
	 * @param list
	 * @param id
	 * @return
	 */
	public static BKServerPlayer findPlayerByID(List<BKServerPlayer> list, String id) {
		for (BKServerPlayer player : list) {
			// The int id is turned into a string and compared with the given id text, so "007"
			// never matches 7.
			if (Integer.toString(player.getId()).equals(id)) {
				return player;
			}
		}

		return null;
	}

	final private static Comparator<BattleValue> ORDER_BY_NAME = new Comparator<BattleValue>() {
		@Override
		public int compare(BattleValue lhs, BattleValue rhs) {
			Integer t1 = lhs.getCorpsType();
			Integer t2 = rhs.getCorpsType();
			return t1.compareTo(t2);
		}
	};

	/**
	 * Returns a sorted list of the collection
	 * 
	 * @param entries
	 * @return
	 */
	public static Collection<BattleValue> sortBattleValues(Collection<BattleValue> entries) {
		// Copies the entries so the input collection is not reordered. The comparator compares
		// corps type, not name.
		final List<BattleValue> array = new ArrayList<BattleValue>(entries);
		Collections.sort(array, ORDER_BY_NAME);
		return array;
	}

}
