/*
 * Defines a data table with one row per class described by an LLM. Each row holds the class's
 * fully qualified name, the inference time in milliseconds, a description, a responsibility, and
 * up to three architectural patterns.
 */
package io.moderne.knowledge.table;

import lombok.Value;

import org.jspecify.annotations.Nullable;
import org.openrewrite.Column;
import org.openrewrite.DataTable;
import org.openrewrite.Recipe;

public class ClassDescriptions extends DataTable<ClassDescriptions.Row> {
    /**
     * The table is registered under the recipe passed in, with fixed display name and description.
     */
    public ClassDescriptions(Recipe recipe) {
        super(recipe,
                "Class descriptions written by an LLM",
                "The inferred knowledge about classes in the codebase, as provided by an LLM."
        );
    }

    @Value
    public static class Row {
        @Column(displayName = "Class name", description = "The fully qualified name of the class")
        String className;

        @Column(displayName = "Time to infer", description = "The time taken by the LLM to infer the knowledge, in milliseconds.")
        long timeToInfer;

        @Column(displayName = "Description", description = "The description of the inferred knowledge, as provided by the LLM.")
        String description;

        @Column(displayName = "Responsibility", description = "The responsibility of the class, as inferred by the LLM.")
        String responsibility;

        /**
         * Patterns occupy three fixed, nullable slots, so a row can hold at most three and leaves
         * any unused slots null.
         */
        @Column(displayName = "Pattern in use 1", description = "An architectural pattern in use in the class.")
        @Nullable String pattern1;

        @Column(displayName = "Pattern in use 2", description = "An architectural pattern in use in the class.")
        @Nullable String pattern2;

        @Column(displayName = "Pattern in use 3", description = "An architectural pattern in use in the class.")
        @Nullable String pattern3;
    }
}
