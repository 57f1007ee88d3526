/*
 * Decides whether a method is boilerplate so that ComprehendCode can skip describing it.
 * Constructors always count. Methods named equals, hashCode or toString also count, whatever their
 * parameters. A get, set or is method counts when the rest of its name matches a field declared
 * directly in the enclosing class.
 */
package io.moderne.knowledge;

import org.openrewrite.Cursor;
import org.openrewrite.java.tree.J;
import org.openrewrite.java.tree.Statement;

class MethodSemantics {
    public static boolean isBoilerplate(Cursor methodCursor) {
        J.MethodDeclaration method = methodCursor.getValue();
        String name = method.getSimpleName();

        if (method.isConstructor()) {
            return true;
        }

        // The prefix is stripped and the rest is compared case-insensitively with field names, so
        // getName matches a field "name" and isActive matches "active".
        if (name.startsWith("get") && classHasField(methodCursor, name.substring(3)) ||
                name.startsWith("set") && classHasField(methodCursor, name.substring(3)) ||
                name.startsWith("is") && classHasField(methodCursor, name.substring(2))) {
            return true;
        }

        //noinspection SimplifiableIfStatement
        return "equals".equals(name) || "hashCode".equals(name) || "toString".equals(name);
    }

    public static boolean classHasField(Cursor cursor, String name) {
        // Throws if there is no enclosing class; only fields declared directly in this class body
        // count, so fields of outer or parent classes are ignored.
        J.ClassDeclaration classDeclaration = cursor.firstEnclosingOrThrow(J.ClassDeclaration.class);

        for (Statement statement : classDeclaration.getBody().getStatements()) {
            if (statement instanceof J.VariableDeclarations) {
                J.VariableDeclarations field = (J.VariableDeclarations) statement;
                for (J.VariableDeclarations.NamedVariable namedVariable : field.getVariables()) {
                    if (namedVariable.getSimpleName().equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
