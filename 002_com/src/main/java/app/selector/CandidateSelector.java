/*
 * Narrows candidates through four filters in a fixed order and returns the package name of the
 * highest-priority survivor, or an empty string.
 */
package app.selector;

import app.logging.LogWrapper;

import java.util.ArrayList;
import java.util.List;

import app.candidate.AppCandidate;

/**
 * Picks a package name from candidates after a chain of filters; each filter
 * falls back to its input when nothing matches.
 */
public class CandidateSelector {
    /**
     * Keeps the candidates that share the highest level above zero: levels 2, 5, 5, 3 leave the
     * two level-5 entries. The running maximum starts at 0, so if every level is negative nothing
     * is kept and the input is returned; all-zero levels keep every candidate.
     */
    private List<AppCandidate> filterByMaxLevel(List<AppCandidate> initialList) {
        List<AppCandidate> localList = new ArrayList<>();
        int highestPriority = 0;

        for (AppCandidate candidate : initialList) {
            if (candidate.getLevel() > highestPriority) {
                localList.clear();
                highestPriority = candidate.getLevel();
            } else if (candidate.getLevel() != highestPriority) {
                LogWrapper.instance.info("OptimizationCenter", "condition Low level");
                continue;
            }
            localList.add(candidate);
        }
        return localList.isEmpty() ? initialList : localList;
    }

    private List<AppCandidate> filterByFlagZero(List<AppCandidate> candidates) {
        List<AppCandidate> zeroFlgCandidates = new ArrayList<>();
        for (AppCandidate candidate : candidates) {
            if (candidate.getFlag() == 0) {
                zeroFlgCandidates.add(candidate);
            }
        }

        return zeroFlgCandidates.isEmpty() ? candidates : zeroFlgCandidates;
    }

    private List<AppCandidate> filterByStateOne(List<AppCandidate> candidates) {
        List<AppCandidate> validStateCandidates = new ArrayList<>();
        for (AppCandidate candidate : candidates) {
            if (candidate.getState() == 1) {
                validStateCandidates.add(candidate);
            }
        }

        return validStateCandidates.isEmpty() ? candidates : validStateCandidates;
    }

    private List<AppCandidate> filterNonNegative(List<AppCandidate> candidates) {
        List<AppCandidate> nonNegativeCandidates = new ArrayList<>();
        for (AppCandidate candidate : candidates) {
            // Candidates with an index of -1 or lower are dropped.
            if (candidate.getIndex() > -1) {
                nonNegativeCandidates.add(candidate);
            }
        }

        return nonNegativeCandidates.isEmpty() ? candidates : nonNegativeCandidates;
    }

    /**
     * The filters run on index, then state, then flag, then level. Each one falls back to its
     * input, so the list shrinks only when some candidate passes.
     */
    public String selectBestName(List<AppCandidate> candidates) {
        List<AppCandidate> filtered1 = filterNonNegative(candidates);
        List<AppCandidate> filtered2 = filterByStateOne(filtered1);
        List<AppCandidate> filtered3 = filterByFlagZero(filtered2);
        List<AppCandidate> filtered4 = filterByMaxLevel(filtered3);

        String bestPackageName = "";
        if (filtered4.size() > 0) {
            // Ties go to the later candidate because the comparison is >=: priorities 3, 7, 7 pick
            // the third. Starting at 0 means a list whose priorities are all negative yields the
            // empty string, as does an empty input.
            int highestPriority = 0;
            for (AppCandidate candidate : filtered4) {
                if (candidate.getPriority() >= highestPriority) {
                    highestPriority = candidate.getPriority();
                    bestPackageName = candidate.getPackageName();
                }
            }
        }

        return bestPackageName;
    }
}
