/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: a set of tagged
 * values, each kept with its type. Extracting a tag that is absent, or under another type, throws
 * DipException.
 */
package cern.dip

class DipData {

	static final int TYPE_BOOLEAN = 1, TYPE_BYTE = 2, TYPE_SHORT = 3, TYPE_INT = 4, TYPE_LONG = 5,
		TYPE_FLOAT = 6, TYPE_DOUBLE = 7, TYPE_STRING = 8, TYPE_BOOLEAN_ARRAY = 11,
		TYPE_BYTE_ARRAY = 12, TYPE_SHORT_ARRAY = 13, TYPE_INT_ARRAY = 14, TYPE_LONG_ARRAY = 15,
		TYPE_FLOAT_ARRAY = 16, TYPE_DOUBLE_ARRAY = 17, TYPE_STRING_ARRAY = 18

	private final Map<String, Object> values = [:]
	private final Map<String, Integer> types = [:]

	void insert(String tag, boolean value) { put(tag, value, TYPE_BOOLEAN) }
	void insert(String tag, byte value) { put(tag, value, TYPE_BYTE) }
	void insert(String tag, short value) { put(tag, value, TYPE_SHORT) }
	void insert(String tag, int value) { put(tag, value, TYPE_INT) }
	void insert(String tag, long value) { put(tag, value, TYPE_LONG) }
	void insert(String tag, float value) { put(tag, value, TYPE_FLOAT) }
	void insert(String tag, double value) { put(tag, value, TYPE_DOUBLE) }
	void insert(String tag, String value) { put(tag, value, TYPE_STRING) }
	void insert(String tag, boolean[] value) { put(tag, value, TYPE_BOOLEAN_ARRAY) }
	void insert(String tag, byte[] value) { put(tag, value, TYPE_BYTE_ARRAY) }
	void insert(String tag, short[] value) { put(tag, value, TYPE_SHORT_ARRAY) }
	void insert(String tag, int[] value) { put(tag, value, TYPE_INT_ARRAY) }
	void insert(String tag, long[] value) { put(tag, value, TYPE_LONG_ARRAY) }
	void insert(String tag, float[] value) { put(tag, value, TYPE_FLOAT_ARRAY) }
	void insert(String tag, double[] value) { put(tag, value, TYPE_DOUBLE_ARRAY) }
	void insert(String tag, String[] value) { put(tag, value, TYPE_STRING_ARRAY) }

	boolean extractBoolean(String tag) { get(tag, TYPE_BOOLEAN) }
	byte extractByte(String tag) { get(tag, TYPE_BYTE) }
	short extractShort(String tag) { get(tag, TYPE_SHORT) }
	int extractInt(String tag) { get(tag, TYPE_INT) }
	long extractLong(String tag) { get(tag, TYPE_LONG) }
	float extractFloat(String tag) { get(tag, TYPE_FLOAT) }
	double extractDouble(String tag) { get(tag, TYPE_DOUBLE) }
	String extractString(String tag) { get(tag, TYPE_STRING) }
	boolean[] extractBooleanArray(String tag) { get(tag, TYPE_BOOLEAN_ARRAY) }
	byte[] extractByteArray(String tag) { get(tag, TYPE_BYTE_ARRAY) }
	short[] extractShortArray(String tag) { get(tag, TYPE_SHORT_ARRAY) }
	int[] extractIntArray(String tag) { get(tag, TYPE_INT_ARRAY) }
	long[] extractLongArray(String tag) { get(tag, TYPE_LONG_ARRAY) }
	float[] extractFloatArray(String tag) { get(tag, TYPE_FLOAT_ARRAY) }
	double[] extractDoubleArray(String tag) { get(tag, TYPE_DOUBLE_ARRAY) }
	String[] extractStringArray(String tag) { get(tag, TYPE_STRING_ARRAY) }

	String[] getTags() {
		values.keySet() as String[]
	}

	int getValueType(String tag) {
		if (!types.containsKey(tag)) {
			throw new DipException("No tag ${tag}")
		}
		types[tag]
	}

	/** A copy that later inserts into this data leave alone; arrays are copied too. */
	DipData copy() {
		def data = new DipData()
		values.each { tag, value -> data.put(tag, value.getClass().isArray() ? value.clone() : value, types[tag]) }
		data
	}

	private void put(String tag, Object value, int type) {
		values[tag] = value
		types[tag] = type
	}

	private Object get(String tag, int type) {
		if (types[tag] != type) {
			throw new DipException("No tag ${tag} of type ${type}")
		}
		values[tag]
	}
}
