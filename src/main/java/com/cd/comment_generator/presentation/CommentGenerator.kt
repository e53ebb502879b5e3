package com.cd.comment_generator.presentation

import com.cd.comment_generator.data.entities.GeminiResponseEntity
import com.cd.comment_generator.data.network.ResponseStatus
import com.cd.comment_generator.data.utils.DataConstantHelper.UNKNOWN_ERROR
import com.cd.comment_generator.domain.use_cases.GetCommentForFileUseCase
import com.cd.comment_generator.domain.use_cases.GetCommentForFunctionUseCase
import com.cd.comment_generator.presentation.utils.FunctionHelper
import com.cd.comment_generator.presentation.utils.commentGenerationForDirectoryIsNotSupported
import com.cd.comment_generator.presentation.utils.unableToGenerateComments
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaRecursiveElementVisitor
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import kotlinx.coroutines.runBlocking
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.psiUtil.startsWithComment

/**
 * Class responsible for handling the method/function of a file which needs the comments to be generated
 **/
class CommentGenerator(private val project: Project, private val apiKey: String) {


    /**
     * Function which should be called in order to generate comments for a file
     * [file] the file (classes and methods) which should get the comments generated
     */
    fun generateComment(file: VirtualFile) {
        when {
            file.isDirectory -> {
                // If the virtual file provided is a directory, then show notification to the user that it is not supported
                FunctionHelper.showNotificationOnEDT(
                    project,
                    unableToGenerateComments(),
                    commentGenerationForDirectoryIsNotSupported()
                )
            }

            else -> {
                // generate comments for the file
                val psiFile = PsiManager.getInstance(project).findFile(file)

                if (psiFile != null) {
                    when {
                        FunctionHelper.isJavaFile(file) -> {
                            generateCommentForJavaFile(psiFile)
                        }

                        FunctionHelper.isKotlinFile(file) -> {
                            // This assumes that a file FunctionHelper identifies as Kotlin always
                            // has a KtFile as its PSI. Otherwise the cast throws.
                            generateCommentForKotlinFile(psiFile as KtFile)
                        }

                        else -> {
                            CommentGeneratorProjectViewAction.pluginLogger.info("Invalid file found: ${psiFile.containingFile?.virtualFile?.path ?: "Unknown File"}")
                        }
                    }
                } else {
                    // The file may have no PSI, for example when the IDE does not index it. In
                    // that case nothing is generated.
                    CommentGeneratorProjectViewAction.pluginLogger.info("Psi for the file ${file.name} not found , aborting comment generation for file")
                }


            }

        }

    }


    /**
     * Function that accepts a java [PsiFile] , finds all the methods and generate comments for it by calling Gemini api
     *
     * [psiFile] the file which should be scanned through for generating comments
     */
    private fun generateCommentForJavaFile(psiFile: PsiFile) {
        psiFile.accept(object : JavaRecursiveElementVisitor() {
            override fun visitMethod(method: PsiMethod) {
                // Calling super first visits methods nested in local or anonymous classes before
                // the enclosing method. Every method costs its own network call.
                super.visitMethod(method)
                generateCommentForJavaFunction(method)
            }
        })
    }

    /**
     * Kotlin function that accepts a [KtFile] , finds all the functions and generates comments for it by calling Gemini api
     * [ktFile] the Kotlin file to generate comments for
     */
    private fun generateCommentForKotlinFile(ktFile: KtFile) {

        // Functions that already begin with a comment are left out, so a rerun does not add a
        // second comment. The list keeps tree order, which is the order the texts are sent in and
        // the order comments are matched back.
        val kotlinFunctionsList =
            PsiTreeUtil.collectElementsOfType(ktFile, KtNamedFunction::class.java).filter {
                it.text != null && !it.startsWithComment()
            }

        // The filter above already dropped null texts, so this list has the same size and order as
        // kotlinFunctionsList.
        val functionTextList = kotlinFunctionsList.mapNotNull { it.text }

        val commentList = getAllCommentsForFile(functionTextList)

        // A null list skips this check and reaches the loop below, where getOrNull yields null for
        // every index, so nothing is inserted. Extra comments beyond the function count are
        // ignored. Comments are paired with functions purely by position.
        if (commentList != null && commentList.size < kotlinFunctionsList.size) {
            // chances are that comment generation failed for one or more functions, no point in adding comments to functions since the number of functions and comments differ
            FunctionHelper.showNotificationOnEDT(
                project,
                unableToGenerateComments(),
                "Some error occurred while generating comments"
            )

            return
        } else {

            kotlinFunctionsList.forEachIndexed { index, function ->
                val comment = commentList?.getOrNull(index)

                if (comment != null) {

                    val commentsPsiElement = getKotlinPsiComment(comment)
                    getPsiWriteContext {
                        // Adding before the first child puts the comment inside the function
                        // element, so startsWithComment sees it on a later run.
                        function.addBefore(commentsPsiElement, function.firstChild)
                    }
                }
            }


        }

    }

    /**
     * Function which generates comment for a particular kotlin function
     * [function] the kotlin function which should get the comment added
     */
    fun generateCommentForKotlinFunction(function: KtFunction) {
        function.text?.let { functionText ->
            if (!function.startsWithComment()) {
                val functionName = function.name

                getCommentForFunction(functionText, functionName)?.let { comment ->
                    val commentsPsiElement = getKotlinPsiComment(comment)

                    getPsiWriteContext {
                        function.addBefore(commentsPsiElement, function.firstChild)
                    }
                }

            }
        }
    }

    /**
     * Function which generates comment for a particular java function
     * [method] the java function which should get the comment added
     */

    fun generateCommentForJavaFunction(method: PsiMethod) {
        method.text?.let { functionText ->
            if (method.isPhysical && !method.startsWithComment()) {
                val functionName = method.name

                getCommentForFunction(functionText, functionName)?.let { comment ->
                    val commentsPsiElement = getJavaPsiComment(comment)

                    getPsiWriteContext {
                        method.addBefore(commentsPsiElement, method.firstChild)
                    }
                }
            }
        }
    }

    /**
     * Function which fetches the comments for all the functions of a file and extracts every javadoc comment
     * [functionTextList] the texts of the functions which should get comments
     */
    fun getAllCommentsForFile(functionTextList: List<String>): List<String>? {
        val commentResponse = getCommentsForFileFromGemini(functionTextList)

        when (commentResponse) {
            is ResponseStatus.Failure -> {
                FunctionHelper.showNotificationOnEDT(
                    project,
                    unableToGenerateComments(),
                    "Comment generation failed for the file with message ${commentResponse.errorMessage}"
                )

                CommentGeneratorProjectViewAction.pluginLogger.error("Comment generation failed for file with message ${commentResponse.errorMessage}")
                // The notification has already been shown here, so the caller only needs to stop.
                return null

            }

            is ResponseStatus.Success -> {
                // Only the first candidate's first part is read. A response with neither yields
                // null, and the file is left unchanged.
                val commentResponseText =
                    commentResponse.data.candidates?.getOrNull(0)?.content?.parts?.getOrNull(0)?.text

                return commentResponseText?.let {
                    println(it)
                    // Matches come back in text order, which is what lets the caller pair them
                    // with functions by index.
                    getCommentRegex().findAll(it).map { match ->
                        match.value.trim()
                    }.toList()
                }
            }
        }


    }

    /**
     * Function which is responsible in parsing the function provided and extracts the javadoc comment
     * [functionText] the function body of the function which should be passed to Gemini with which getting comments
     */
    fun getCommentForFunction(functionText: String, functionName: String?): String? {

        val commentResponse = getCommentForFunctionFromGemini(functionText)

        return when (commentResponse) {
            is ResponseStatus.Failure -> {
                FunctionHelper.showNotificationOnEDT(
                    project,
                    unableToGenerateComments(),
                    "Comment generation failed for function $functionName with message ${commentResponse.errorMessage}"
                )


                CommentGeneratorProjectViewAction.pluginLogger.error("Comment generation failed for function $functionName with message ${commentResponse.errorMessage}")
                null
            }

            is ResponseStatus.Success -> {

                val commentResponseText =
                    commentResponse.data.candidates?.getOrNull(0)?.content?.parts?.getOrNull(0)?.text

                // A successful response with no doc block in it gives null, and the function is
                // left without a comment.
                commentResponseText?.let { extractJavadocComment(it) }
            }
        }
    }


    /**
     * Function which calls the api to get comments for a list of method bodies
     * [methodList] the list of methods for which comments should be fetched for
     */
    private fun getCommentsForFileFromGemini(methodList: List<String>): ResponseStatus<GeminiResponseEntity> {
        return try {
            // This blocks the calling thread until the use case returns.
            runBlocking {
                GetCommentForFileUseCase()(
                    apiKey,
                    methodList
                )
            }
        } catch (exception: Exception) {
            // Any exception becomes a Failure with code UNKNOWN_ERROR. A null exception message
            // becomes an empty message.
            ResponseStatus.failure(exception.message ?: "", UNKNOWN_ERROR)
        }
    }


    /**
     * Function which calls the api to get comments for a particular method body
     * [methodText] the text of the method for which the javadoc should be fetched for
     */
    private fun getCommentForFunctionFromGemini(methodText: String): ResponseStatus<GeminiResponseEntity> {
        return try {
            runBlocking {
                GetCommentForFunctionUseCase()(
                    apiKey,
                    methodText
                )
            }
        } catch (exception: Exception) {
            ResponseStatus.failure(exception.message ?: "", UNKNOWN_ERROR)
        }
    }


    private fun getCommentRegex() = "(/\\*\\*[\\s\\S]*?\\*/)".toRegex()


    /**
     * Function which parses [comment] and extract out javadoc comment from them
     */
    fun extractJavadocComment(comment: String): String? {
        // Only the first doc block in the response is used. Any surrounding text is dropped, and
        // null is returned when no block is present.
        return getCommentRegex().find(comment)?.value
    }

    /**
     * Function used to perform the write context operations for Psi Writes
     * [operation] the operation which should be performed within the write context like addBefore
     */
    private fun getPsiWriteContext(operation: () -> Unit) {
        // The write is queued rather than run now, so the PSI changes appear only after this call
        // returns. The write command is what permits PSI modification and records it as one
        // undoable command.
        ApplicationManager.getApplication().invokeLater {
            WriteCommandAction.runWriteCommandAction(project) {

                operation()
            }
        }
    }

    /**
     * Function which takes comment text and converts it to [PsiComment] for java files
     * [commentText] the text of the comment generated by the AI
     */
    private fun getJavaPsiComment(commentText: String): PsiComment {
        return PsiElementFactory.getInstance(project).createCommentFromText(
            commentText,
            null
        )
    }

    /**
     * Function which takes comment text and converts it to [PsiComment] for kotlin files
     * [commentText] the text of the comment generated by the AI
     */
    private fun getKotlinPsiComment(commentText: String): PsiComment {
        return KtPsiFactory(
            project
        ).createComment(
            commentText
        )
    }
}
