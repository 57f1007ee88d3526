/*
 * Checks that ImproveRecipeDescriptors rewrites the strings returned by getDisplayName and
 * getDescription in a class extending Recipe. A class with the same method that does not extend
 * Recipe is left unchanged. The parser gets rewrite-core so the Recipe supertype resolves.
 */
package io.moderne.moddy;

import org.junit.jupiter.api.Test;
import org.openrewrite.java.JavaParser;
import org.openrewrite.test.RecipeSpec;
import org.openrewrite.test.RewriteTest;

import static org.openrewrite.java.Assertions.java;

class ImproveRecipeDescriptorsTest implements RewriteTest {

    @Override
    public void defaults(RecipeSpec spec) {
        spec.recipe(new ImproveRecipeDescriptors())
          .parser(JavaParser.fromJavaVersion().classpath("rewrite-core"));
    }

    @Test
    void replacesDisplayNameAndDescriptionOfRecipesOnly() {
        // Each new return value is the descriptor's name, then "of", then the first line of the
        // class's printed source. The second source has no expected after-text, so any change to
        // Greeting fails the test.
        rewriteRun(
          java(
            """
              package org.example;

              import org.openrewrite.Recipe;

              public class SayHello extends Recipe {
                  @Override
                  public String getDisplayName() {
                      return "say hello";
                  }

                  @Override
                  public String getDescription() {
                      return "says hello";
                  }
              }
              """,
            """
              package org.example;

              import org.openrewrite.Recipe;

              public class SayHello extends Recipe {
                  @Override
                  public String getDisplayName() {
                      return "displayName of public class SayHello extends Recipe {";
                  }

                  @Override
                  public String getDescription() {
                      return "description of public class SayHello extends Recipe {";
                  }
              }
              """
          ),
          java(
            """
              package org.example;

              public class Greeting {
                  public String getDisplayName() {
                      return "hello";
                  }
              }
              """
          )
        );
    }
}
