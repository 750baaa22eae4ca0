/*
 * Stand-in of the host platform's event argument fired before the source query is built: collects
 * the source fields that a plug-in asks for.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.LinkedHashSet;
import java.util.Set;

public class AfterBuildQueryParemeterEventArgs {

    private final Set<String> srcFields = new LinkedHashSet<>();

    public void addSrcField(String field) {
        srcFields.add(field);
    }

    public Set<String> getSrcFields() {
        return srcFields;
    }
}
