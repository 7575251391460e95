/*
 * Contract for mapping a value, either with a Holder or alone.
 */
package unnamed;

public interface ValueMapper {

    Object transform(Holder tree,Object object);
    Object convert(Object object);

}
