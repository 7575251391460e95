package unnamed;

import java.util.AbstractList;

/**
 * Read-only view of an int list with each element passed through converter.
 */
public final class ConvertedList extends AbstractList {
    public final IntProtoList fromList;
    public final ListConverter converter;

    public ConvertedList(IntProtoList fromList, ListConverter converter) {
        this.fromList = fromList;
        this.converter = converter;
    }

    @Override
    public final Object get(int index) {
        return this.converter.convert(this.fromList.getInt(index));
    }

    @Override
    public final int size() {
        return this.fromList.size();
    }
}
