/*
 * Runs ComprehendCode over small sources and checks the class and method data tables it fills. The
 * first case shows that only the main-source class gets a class row, and which of its methods get
 * rows. The second shows which boilerplate methods are left out, and how call examples are counted
 * and ranked. Each expected answer is a field name, then "of", then the first line of the
 * declaration's printed source.
 */
package io.moderne.knowledge;

import io.moderne.knowledge.table.ClassDescriptions;
import io.moderne.knowledge.table.MethodDescriptions;

import org.junit.jupiter.api.Test;
import org.openrewrite.test.RecipeSpec;
import org.openrewrite.test.RewriteTest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.openrewrite.java.Assertions.java;
import static org.openrewrite.java.Assertions.srcTestJava;

class ComprehendCodeTest implements RewriteTest {

    @Override
    public void defaults(RecipeSpec spec) {
        spec.recipe(new ComprehendCode());
    }

    @Test
    void describesClassesAndTheirMethodsOutsideTests() {
        rewriteRun(
          spec -> spec
            .dataTable(ClassDescriptions.Row.class, rows -> {
                // Only Counter gets a class row; CounterCheck, which sits under test sources,
                // produces none.
                assertThat(rows).singleElement().satisfies(row -> {
                    assertThat(row.getClassName()).isEqualTo("org.example.Counter");
                    assertThat(row.getDescription()).isEqualTo("description of public class Counter {");
                    assertThat(row.getResponsibility()).isEqualTo("responsibility of public class Counter {");
                    assertThat(row.getPattern1()).isEqualTo("nameOrShortDescription of public class Counter {");
                    // One pattern fills the first column, and the unused second column stays null.
                    assertThat(row.getPattern2()).isNull();
                });
            })
            .dataTable(MethodDescriptions.Row.class, rows -> {
                // Only add and addDouble get rows, in declaration order. The constructor, the
                // getter getTotal and the private twice are not described.
                assertThat(rows).extracting(MethodDescriptions.Row::getDescription).containsExactly(
                  "description of public int add(int amount) {",
                  "description of public int addDouble(int amount) {");
                // The only call counted for add is the one inside addDouble, because the call from
                // CounterCheck in test sources is not listed. A single call reads "1 occurrence".
                assertThat(rows.get(0).getExamplesOfApi()).isEqualTo("* add(amount * 2) : 1 occurrence");
                assertThat(rows.get(0).getTechnique1()).isEqualTo("nameOrShortDescription of public int add(int amount) {");
                // addDouble has no callers, so both of its example columns are null rather than
                // empty text.
                assertThat(rows.get(1).getExamplesOfApi()).isNull();
                assertThat(rows.get(1).getExamplesOfApiInUnitTests()).isNull();
            }),
          java(
            """
              package org.example;

              public class Counter {
                  private int total;

                  public Counter() {
                  }

                  public int getTotal() {
                      return total;
                  }

                  public int add(int amount) {
                      total = twice(amount) + total;
                      return total;
                  }

                  private int twice(int amount) {
                      return amount * 2;
                  }

                  public int addDouble(int amount) {
                      return add(amount * 2);
                  }
              }
              """
          ),
          srcTestJava(
            java(
              """
                package org.example;

                class CounterCheck {
                    int check() {
                        return new Counter().add(1);
                    }
                }
                """
            )
          )
        );
    }

    @Test
    void skipsBoilerplateAndListsTheThreeMostCalledExamples() {
        rewriteRun(
          spec -> spec.dataTable(MethodDescriptions.Row.class, rows -> {
              // setName, isActive, equals, hashCode and toString get no rows, while getOwner does
              // even though it only returns a field.
              assertThat(rows).extracting(MethodDescriptions.Row::getDescription).containsExactly(
                "description of public String getOwner() {",
                "description of public void log(String message) {",
                "description of public void audit() {");
              // audit calls log with "d" four times, "a" three, "c" two and "b" once. The three
              // most frequent are kept, highest first, so "b" drops out, and counts above one read
              // "occurrences".
              assertThat(rows.get(1).getExamplesOfApi()).isEqualTo("""
                * log("d") : 4 occurrences
                * log("a") : 3 occurrences
                * log("c") : 2 occurrences""");
          }),
          java(
            """
              package org.example;

              public class Account {
                  private String name;
                  private boolean active;

                  public void setName(String name) {
                      this.name = name;
                  }

                  public boolean isActive() {
                      return active;
                  }

                  public String getOwner() {
                      return name;
                  }

                  @Override
                  public boolean equals(Object o) {
                      return o == this;
                  }

                  @Override
                  public int hashCode() {
                      return 1;
                  }

                  @Override
                  public String toString() {
                      return name;
                  }

                  public void log(String message) {
                  }

                  public void audit() {
                      log("a");
                      log("b");
                      log("c");
                      log("d");
                      log("a");
                      log("c");
                      log("d");
                      log("a");
                      log("d");
                      log("d");
                  }
              }
              """
          )
        );
    }
}
