/*
 * Carries a required list of data-collection items and moves it to and from a Thrift-style
 * protocol. write validates first, emits field 1 as a list header followed by each item's own
 * write, and ends the struct with a stop byte. read loops over field headers until the stop type,
 * rebuilds the list from field 1, skips anything else and validates at the end. equals and
 * compareTo look only at the list, and toString prints it.
 */
package app.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CollectDataAction implements ThriftSerializable, Serializable, Cloneable {
    /**
     * Field id 1 with wire type 15, the Thrift list type; write emits this header and read looks
     * for the same id and type.
     */
    public static final FieldDesc DATA_COLLECTION_ITEMS_FIELD_DESC = new FieldDesc((byte) 15, (short) 1);
    /**
     * Required: validate rejects null. write casts every element to DataCollectionItem, so an
     * element of any other type throws ClassCastException while writing.
     */
    public List dataCollectionItems;

    public final void validate() throws ThriftValidationException {
        if (this.dataCollectionItems == null) {
            throw new ThriftValidationException("Required field 'dataCollectionItems' was not present! Struct: " + toString());
        }
    }

    @Override
    public final void write(ThriftProtocol protocol) throws ThriftValidationException {
        validate();
        // Throws NullPointerException for a null protocol, and because validate runs first, a
        // missing list fails before any bytes are written.
        protocol.getClass();
        if (this.dataCollectionItems != null) {
            protocol.writeFieldBegin(DATA_COLLECTION_ITEMS_FIELD_DESC);
            int size = this.dataCollectionItems.size();
            // list header: element type (struct), then element count
            protocol.writeByte((byte) 12);
            protocol.writeInt(size);
            Iterator it = this.dataCollectionItems.iterator();
            while (it.hasNext()) {
                ((DataCollectionItem) it.next()).write(protocol);
            }
        }
        // Stop byte ending the struct's fields; read treats a field of type 0 as the end of the
        // struct.
        protocol.writeByte((byte) 0);
    }

    @Override
    public final int compareTo(Object obj) {
        CollectDataAction collectDataAction = (CollectDataAction) obj;
        if (!getClass().equals(collectDataAction.getClass())) {
            return getClass().getName().compareTo(getClass().getName());
        }
        // Boolean ordering puts false before true, so an object whose list is null compares less
        // than one whose list is set.
        int result = Boolean.valueOf(this.dataCollectionItems != null).compareTo(Boolean.valueOf(collectDataAction.dataCollectionItems != null));
        if (result != 0) {
            return result;
        }
        List list = this.dataCollectionItems;
        if (list != null) {
            // Both lists are non-null here, because the presence check above returned 0.
            int listResult = IncomingContext.compareLists(list, collectDataAction.dataCollectionItems);
            if (listResult != 0) {
                return listResult;
            }
        }
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof CollectDataAction)) {
            CollectDataAction collectDataAction = (CollectDataAction) obj;
            List list = this.dataCollectionItems;
            boolean hasItems = list != null;
            List otherList = collectDataAction.dataCollectionItems;
            boolean otherHasItems = otherList != null;
            // Two null lists are equal and a null against a non-null list is not; otherwise
            // List.equals compares the elements in order.
            if ((!hasItems && !otherHasItems) || (hasItems && otherHasItems && list.equals(otherList))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final void read(ThriftProtocol protocol) throws ThriftException {
        protocol.getClass();
        while (true) {
            FieldDesc fieldDesc = protocol.readFieldBegin();
            byte type = fieldDesc.type;
            if (type != 0) {
                // Unknown field ids, and field 1 arriving with a type other than list, are passed
                // to IoUtils.skipField instead of failing the read.
                if (fieldDesc.id != 1) {
                    IoUtils.skipField(protocol, type);
                } else if (type == 15) {
                    ListMeta listMeta = protocol.readListBegin();
                    // A repeated field 1 replaces the earlier list instead of adding to it; the
                    // capacity comes from the size in the list header.
                    this.dataCollectionItems = new ArrayList(listMeta.size);
                    for (int i = 0; i < listMeta.size; i++) {
                        DataCollectionItem dataCollectionItem = new DataCollectionItem();
                        dataCollectionItem.read(protocol);
                        this.dataCollectionItems.add(dataCollectionItem);
                    }
                } else {
                    IoUtils.skipField(protocol, type);
                }
            } else {
                // If the stop byte arrives without field 1 having been read, the list is still
                // null and validate throws.
                validate();
                return;
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("XmPushActionCollectData(dataCollectionItems:");
        List list = this.dataCollectionItems;
        if (list == null) {
            builder.append("null");
        } else {
            builder.append(list);
        }
        builder.append(")");
        return builder.toString();
    }
}
