/*
 * Checks that SearchDesignTechnique writes SearchResult.md from the class descriptions it gathers,
 * both when no such file exists and when an older one does. Both cases share one Registry source
 * and the same check of the written text.
 */
package io.moderne.knowledge.search;

import org.junit.jupiter.api.Test;
import org.openrewrite.test.RecipeSpec;
import org.openrewrite.test.RewriteTest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.openrewrite.java.Assertions.java;
import static org.openrewrite.test.SourceSpecs.text;

class SearchDesignTechniqueTest implements RewriteTest {

    @Override
    public void defaults(RecipeSpec spec) {
        // The host runs one cycle: the recipe asks for no other.
        spec.recipe(new SearchDesignTechnique("singleton pattern")).cycles(1).expectedCyclesThatMakeChanges(1);
    }

    /**
     * A class that holds its only instance in a static final field and hands it out from a static
     * method, matching the singleton query.
     */
    private static final String REGISTRY = """
      package org.example;

      public class Registry {
          private static final Registry INSTANCE = new Registry();

          public static Registry instance() {
              return INSTANCE;
          }
      }
      """;

    /**
     * Asserts that the text holds the query and a table row of class name, description and
     * pattern. It then returns the text itself, so the comparison in after() always matches and
     * only these assertions decide the outcome.
     */
    private static String answersFromTheClassTable(String actual) {
        assertThat(actual)
          .contains("Query: singleton pattern")
          .contains("| org.example.Registry | description of public class Registry { |" +
                    "nameOrShortDescription of public class Registry {");
        return actual;
    }

    @Test
    void generatesSearchResultFromTheComprehendedClasses() {
        rewriteRun(
          java(REGISTRY),
          text(null, "generated", spec -> spec.path("SearchResult.md")
            .after(SearchDesignTechniqueTest::answersFromTheClassTable))
        );
    }

    @Test
    void rewritesAnExistingSearchResultInPlace() {
        // A file already at that path is rewritten and must pass the same check as a newly
        // generated one.
        rewriteRun(
          java(REGISTRY),
          text("An earlier answer.", "rewritten", spec -> spec.path("SearchResult.md")
            .after(SearchDesignTechniqueTest::answersFromTheClassTable))
        );
    }
}
