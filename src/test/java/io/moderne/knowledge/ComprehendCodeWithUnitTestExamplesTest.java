/*
 * Checks that ComprehendCodeWithUnitTestExamples puts into a method's row the source of the unit
 * test that calls it. The parser gets junit-jupiter-api on its classpath so the @Test annotation
 * in the test source resolves.
 */
package io.moderne.knowledge;

import io.moderne.knowledge.table.MethodDescriptions;

import org.junit.jupiter.api.Test;
import org.openrewrite.java.JavaParser;
import org.openrewrite.test.RecipeSpec;
import org.openrewrite.test.RewriteTest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.openrewrite.java.Assertions.java;
import static org.openrewrite.java.Assertions.srcTestJava;

class ComprehendCodeWithUnitTestExamplesTest implements RewriteTest {

    @Override
    public void defaults(RecipeSpec spec) {
        spec.recipe(new ComprehendCodeWithUnitTestExamples())
          .parser(JavaParser.fromJavaVersion().classpath("junit-jupiter-api"));
    }

    @Test
    void methodRowCarriesTheUnitTestThatCallsIt() {
        rewriteRun(
          spec -> spec.dataTable(MethodDescriptions.Row.class, rows -> {
              // Only greet gets a row; the test class's own method is not described.
              assertThat(rows).singleElement().satisfies(row -> {
                  assertThat(row.getSignature()).contains("greet");
                  // The expected text is the whole test method, annotation included, as printed
                  // from its source. It begins with the line break and indentation that precede
                  // @Test.
                  assertThat(row.getExamplesOfApiInUnitTests()).isEqualTo("""

                     @Test
                    void greetsByName() {
                        assertEquals("Hello, Ada", new Greeter().greet("Ada"));
                    }""");
              });
          }),
          java(
            """
              package org.example;

              public class Greeter {
                  public String greet(String name) {
                      return "Hello, " + name;
                  }
              }
              """
          ),
          srcTestJava(
            java(
              """
                package org.example;

                import org.junit.jupiter.api.Test;

                import static org.junit.jupiter.api.Assertions.assertEquals;

                class GreeterTest {
                    @Test
                    void greetsByName() {
                        assertEquals("Hello, Ada", new Greeter().greet("Ada"));
                    }
                }
                """
            )
          )
        );
    }
}
