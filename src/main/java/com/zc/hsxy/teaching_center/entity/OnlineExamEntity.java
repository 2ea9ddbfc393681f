package com.zc.hsxy.teaching_center.entity;

import java.util.List;

/** An online exam as onlineExam/OnlineExamInfo answers it (read with gson). */
public class OnlineExamEntity {
	private String id;
	private String name;
	private boolean isSubmit;
	private String score;
	private List<QuestionBean> questions;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSubmit() {
		return isSubmit;
	}

	public String getScore() {
		return score;
	}

	public List<QuestionBean> getQuestions() {
		return questions;
	}

	public static class QuestionBean {
		private String id;
		private String problem;
		/** 0 single choice, 1 multiple choice. */
		private int type;
		private List<OptionsBean> options;

		public String getId() {
			return id;
		}

		public String getProblem() {
			return problem;
		}

		public int getType() {
			return type;
		}

		public List<OptionsBean> getOptions() {
			return options;
		}

		public static class OptionsBean {
			private String id;
			private String optionValue;
			/** 1 for a right option (sent only once the exam is submitted). */
			private int isTrue;
			/** 1 for an option chosen. */
			private int isCheck;

			public String getId() {
				return id;
			}

			public String getOptionValue() {
				return optionValue;
			}

			public int getIsTrue() {
				return isTrue;
			}

			public int getIsCheck() {
				return isCheck;
			}

			public void setIsCheck(int isCheck) {
				this.isCheck = isCheck;
			}
		}
	}
}
