/*
 * Training plan for squats that adds nothing to TrainingPlan; TrainingGeneratorActivity installs
 * it as its generator.
 */
package com.ps.squatcoach;

import com.ps.autocoach.TrainingPlan;

public class SquatsTrainingPlan extends TrainingPlan {

}
