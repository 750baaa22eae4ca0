/*
 * Stand-in of the host platform's query filter: a field path compared with "=" or "in".
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /** Values compare by their text, so an id given as a string matches a stored long. */
    public boolean test(Object actual) {
        Collection<?> wanted = "in".equals(cp)
                ? (value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value))
                : Arrays.asList(value);
        return actual != null && wanted.stream().anyMatch(w -> w != null && w.toString().equals(actual.toString()));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }
}
