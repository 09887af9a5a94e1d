/*
 * Stores a struct's fields in a concurrent map keyed by the upper-cased field name, so lookups
 * ignore case while each Slot keeps the name as given for iteration. Setters build a fresh Slot
 * and put it, replacing any field with the same name up to case; the class has no method that
 * removes a field. Typed getters go through getObject and turn both a missing field and a value of
 * the wrong class into DataException. The iterator hands out Field copies of each slot.
 */
package app.tabledata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class StructData implements Struct {
    /**
     * The key is name.toUpperCase(); the Slot records the name as given, the declared type and a
     * value that may be null.
     */
    private ConcurrentHashMap<String, Slot> fields = new ConcurrentHashMap<String, StructData.Slot>();

    public StructData() {
        super();
    }

    @Override
    public String getString(String name) throws DataException {
        // A missing field fails inside getObject; a value of another class fails the cast with
        // ClassCastException, which is rewrapped here. A null value passes the cast and comes back
        // as null. The other typed getters follow the same pattern.
        try {
            return (String) this.getObject(name);
        } catch (RuntimeException e) {
            throw new DataException("Błąd odczytu pola: " + name + ", nieprawidłowy typ", e);
        }
    }

    @Override
    public Object getObject(String name) throws DataException {
        // Case is folded, so asking for price finds a field set as Price. A null name throws
        // NullPointerException here; the typed getters catch it as a RuntimeException and rethrow
        // it as DataException.
        Slot slot = this.fields.get(name.toUpperCase());
        // A present field holding null returns null, so only an absent name reaches this throw;
        // hasField tells the two cases apart.
        if (slot == null) {
            throw new DataException("Brak pola: " + name);
        }
        return slot.value;
    }

    @Override
    public boolean hasField(String name) {
        // Uses the same case folding as getObject, so hasField for a is true after a field named A
        // is set.
        return this.fields.containsKey(name.toUpperCase());
    }

    @Override
    public BigDecimal getBigDecimal(String name) throws DataException {
        try {
            return (BigDecimal) this.getObject(name);
        } catch (RuntimeException e) {
            throw new DataException("Błąd odczytu pola: " + name + ", nieprawidłowy typ", e);
        }
    }

    @Override
    public Integer getInteger(String name) throws DataException {
        try {
            // A BIGDECIMAL value is accepted too: intValue drops the fraction, so 3.9 reads as 3,
            // and values outside int range keep only their low 32 bits.
            Object value = this.getObject(name);
            if (value == null) {
                return null;
            }
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).intValue();
            }
            // Any other class, such as a String, fails this cast and becomes DataException.
            return (Integer) value;
        } catch (RuntimeException e) {
            throw new DataException("Błąd odczytu pola: " + name + ", nieprawidłowy typ", e);
        }
    }

    @Override
    public Iterator<Struct.Field> iterator() {
        return new Iterator<Struct.Field>() {
            // ConcurrentHashMap's key iterator is weakly consistent: setters running during
            // iteration cause no ConcurrentModificationException, and the order follows the hash
            // table, not insertion.
            Iterator<String> keys = StructData.this.fields.keySet().iterator();

            @Override
            public boolean hasNext() {
                return this.keys.hasNext();
            }

            @Override
            public Struct.Field next() {
                String key = this.keys.next();
                // The slot is looked up again by key; no method removes keys, so this finds the
                // key's current slot, which may have been replaced after the iterator was created.
                final Slot slot = StructData.this.fields.get(key);
                return new Struct.Field() {
                    // Copies the slot's value, type and name at this moment; a later setter puts a
                    // new Slot instead of changing this one, so the returned Field does not follow
                    // it.
                    Object value = slot.value;
                    FieldType type = slot.type;
                    String name = slot.name;

                    @Override
                    public String getName() {
                        return this.name;
                    }

                    @Override
                    public Struct.FieldType getType() {
                        return this.type;
                    }

                    @Override
                    public Object getValue() {
                        return this.value;
                    }
                };
            }

            @Override
            public void remove() {
                // Removal through the iterator is refused, so the field set changes only through
                // the setters.
                throw new UnsupportedOperationException("Operacja usuwania nie jest obsługiwana");
            }
        };
    }

    @Override
    public Identifier getIdentifier(String name) throws DataException {
        try {
            return (Identifier) this.getObject(name);
        } catch (RuntimeException e) {
            throw new DataException("Błąd odczytu pola: " + name + ", nieprawidłowy typ", e);
        }
    }

    @Override
    public Table getTable(String name) throws DataException {
        try {
            return (Table) this.getObject(name);
        } catch (RuntimeException e) {
            throw new DataException("Błąd odczytu pola: " + name + ", nieprawidłowy typ", e);
        }
    }

    @Override
    public Struct getStruct(String name) throws DataException {
        try {
            return (Struct) this.getObject(name);
        } catch (RuntimeException e) {
            throw new DataException("Błąd odczytu pola: " + name + ", nieprawidłowy typ", e);
        }
    }

    @Override
    public Date getDate(String name) throws DataException {
        try {
            return (Date) this.getObject(name);
        } catch (RuntimeException e) {
            throw new DataException("Błąd odczytu pola: " + name + ", nieprawidłowy typ", e);
        }
    }

    @Override
    public Boolean getBoolean(String name) throws DataException {
        try {
            return (Boolean) this.getObject(name);
        } catch (RuntimeException e) {
            throw new DataException("Błąd odczytu pola: " + name + ", nieprawidłowy typ", e);
        }
    }

    public void setBigDecimal(String name, BigDecimal value) {
        // A null value is stored as is; hasField then reports the field as present and getObject
        // returns null.
        Slot slot = new Slot();
        slot.type = Struct.FieldType.BIGDECIMAL;
        slot.value = value;
        slot.name = name;
        // A null name throws NullPointerException here, before anything is stored.
        // Replaces any earlier field whose name differs only in case.
        this.fields.put(name.toUpperCase(), slot);
    }

    public void setBoolean(String name, Boolean value) {
        Slot slot = new Slot();
        slot.type = Struct.FieldType.BOOLEAN;
        slot.value = value;
        slot.name = name;
        this.fields.put(name.toUpperCase(), slot);
    }

    public void setDate(String name, Date value) {
        Slot slot = new Slot();
        slot.type = Struct.FieldType.DATE;
        slot.value = value;
        slot.name = name;
        this.fields.put(name.toUpperCase(), slot);
    }

    public void setIdentifier(String name, Identifier value) {
        Slot slot = new Slot();
        slot.type = Struct.FieldType.IDENTIFIER;
        slot.value = value;
        slot.name = name;
        this.fields.put(name.toUpperCase(), slot);
    }

    public void setInteger(String name, Integer value) {
        Slot slot = new Slot();
        slot.type = Struct.FieldType.INTEGER;
        slot.value = value;
        slot.name = name;
        this.fields.put(name.toUpperCase(), slot);
    }

    public void setString(String name, String value) {
        Slot slot = new Slot();
        slot.type = Struct.FieldType.STRING;
        slot.value = value;
        slot.name = name;
        this.fields.put(name.toUpperCase(), slot);
    }

    public void setStruct(String name, Struct value) {
        Slot slot = new Slot();
        slot.type = Struct.FieldType.STRUCT;
        slot.value = value;
        slot.name = name;
        this.fields.put(name.toUpperCase(), slot);
    }

    public void setTable(String name, Table value) {
        Slot slot = new Slot();
        slot.type = Struct.FieldType.TABLE;
        slot.value = value;
        slot.name = name;
        this.fields.put(name.toUpperCase(), slot);
    }

    /**
     * Dispatches on the field's declared type to the matching setter, so the slot keeps that type.
     * A value of another class throws ClassCastException at the cast, a null type throws
     * NullPointerException at the switch, and a null value is stored.
     */
    public void setField(Struct.Field field) {
        switch (field.getType()) {
            case BIGDECIMAL: {
                this.setBigDecimal(field.getName(), (BigDecimal) field.getValue());
                break;
            }
            case BOOLEAN: {
                this.setBoolean(field.getName(), (Boolean) field.getValue());
                break;
            }
            case DATE: {
                this.setDate(field.getName(), (Date) field.getValue());
                break;
            }
            case IDENTIFIER: {
                this.setIdentifier(field.getName(), (Identifier) field.getValue());
                break;
            }
            case INTEGER: {
                this.setInteger(field.getName(), (Integer) field.getValue());
                break;
            }
            case STRING: {
                this.setString(field.getName(), (String) field.getValue());
                break;
            }
            case STRUCT: {
                this.setStruct(field.getName(), (Struct) field.getValue());
                break;
            }
            case TABLE: {
                this.setTable(field.getName(), (Table) field.getValue());
                break;
            }
        }
    }

    /**
     * Mutable holder: each setter fills a new one and never changes a stored slot after it is put
     * into the map.
     */
    private class Slot {
        String name;
        Object value;
        FieldType type;

        private Slot() {
        }
    }
}
