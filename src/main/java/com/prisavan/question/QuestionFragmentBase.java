package com.prisavan.question;

import com.prisavan.fragments.BaseFragmentNew;

/**
 * Base of the fragments that show one question's body and options (single choice, multiple
 * choice, judgement, subjective, a group of sub-questions); QuestionFragmentNew holds the one it
 * shows under this type.
 */
public class QuestionFragmentBase extends BaseFragmentNew {
}
