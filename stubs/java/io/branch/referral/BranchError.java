package io.branch.referral;

/**
 * Stand-in for io.branch.referral.BranchError (Branch Android SDK). The stand-in Branch never
 * fails, so none is made.
 */
public class BranchError {
}
