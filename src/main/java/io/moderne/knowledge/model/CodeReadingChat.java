/*
 * Declares the two requests sent to the model. langchain4j builds the implementation, fills each
 * template's variables from the @V parameters, and parses the reply into the returned record.
 */
package io.moderne.knowledge.model;

import dev.langchain4j.service.SystemMessage;
import dev.langchain4j.service.UserMessage;
import dev.langchain4j.service.V;

public interface CodeReadingChat {
    @SystemMessage(fromResource = "prompts/system.txt")
    @UserMessage(fromResource = "prompts/describe-method.txt")
    MethodDescription describeMethod(
            @V("method") String method,
            @V("apiExamples") String apiExamples,
            @V("unitTestExamples") String unitTestExamples);

    @SystemMessage(fromResource = "prompts/system.txt")
    @UserMessage(fromResource = "prompts/describe-class.txt")
    ClassDescription describeClass(
            @V("classSource") String classSource,
            @V("methodDescriptions") String methodDescriptions);
}
