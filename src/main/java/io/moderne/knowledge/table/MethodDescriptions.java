/*
 * Defines a data table with one row per method described by an LLM. Each row holds the owning
 * class, the method signature and its length in characters, and two separately measured timings:
 * LLM inference and API-example lookup, both in milliseconds. It also holds a description, a
 * return-value description, up to three techniques, and two nullable example columns.
 */
package io.moderne.knowledge.table;

import lombok.Value;

import org.jspecify.annotations.Nullable;
import org.openrewrite.Column;
import org.openrewrite.DataTable;
import org.openrewrite.Recipe;

public class MethodDescriptions extends DataTable<MethodDescriptions.Row> {
    public MethodDescriptions(Recipe recipe) {
        super(recipe,
                "Method descriptions written by an LLM",
                "The inferred knowledge about methods in the codebase, as provided by an LLM."
        );
    }

    @Value
    public static class Row {
        @Column(displayName = "Class name", description = "The fully qualified name of the class")
        String className;

        @Column(displayName = "Method signature", description = "The code element at which the knowledge is inferred.")
        String signature;

        /**
         * Records the size of the method's text as a character count, not a line count.
         */
        @Column(displayName = "Number of Characters", description = "The number of characters in the method.")
        int numberOfCharacters;

        @Column(displayName = "Time to infer", description = "The time taken by the LLM to infer the knowledge, in milliseconds.")
        long timeToInfer;

        /**
         * Kept apart from timeToInfer so that example lookup cost can be compared with model time.
         */
        @Column(displayName = "Time to get API examples", description = "The time taken by tool to get API examples.")
        long timeToGetAPIExamples;

        @Column(displayName = "Description", description = "The description of the inferred knowledge, as provided by the LLM.")
        String description;

        @Column(displayName = "Return type description", description = "What is contained in the returned type.")
        String descriptionOfReturnedValue;

        /**
         * Techniques occupy three fixed, nullable slots, so a row can record at most three.
         */
        @Column(displayName = "Technology in use 1", description = "A technique in use in the method.")
        @Nullable String technique1;

        @Column(displayName = "Technology in use 2", description = "A technique in use in the method.")
        @Nullable String technique2;

        @Column(displayName = "Technology in use 3", description = "A technique in use in the method.")
        @Nullable String technique3;

        /**
         * The column description calls for examples paired with their occurrence counts, stored as
         * one string.
         */
        @Column(displayName = "Examples", description = "API examples of the methods in the codebase with the number of occurrences.")
        @Nullable String examplesOfApi;

        @Column(displayName = "Examples of unit tests", description = "Examples of the method declaration being used in the unit test.")
        @Nullable String examplesOfApiInUnitTests;
    }
}
